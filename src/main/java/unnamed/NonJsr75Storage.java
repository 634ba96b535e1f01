/*
 * The constructor rebuilds an in-memory index from tile key to record id by reading the header of
 * every record. get, put and remove then find records through that index instead of scanning the
 * store. Every tile method after construction is synchronized on this object.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import su.draravex.j2me.NaviMap;

/**
 * Tile store kept in a record store, for phones without JSR-75 files.
 * Each record is the tile's x, y, layer and zoom followed by its data.
 */
public final class NonJsr75Storage implements TileStore {
    private static final String NAME = "tileCacheRMS";
    /**
     * Four ints of four bytes each: x, y, layer and zoom.
     */
    private static final int HEADER = 16;

    private RecordStore store;
    /**
     * Keys are built in header order (x, y, layer, zoom), while the methods take x, y, zoom,
     * layer; every lookup reorders them the same way.
     */
    private final Hashtable records = new Hashtable(); // GridKey -> record id

    public NonJsr75Storage() throws RecordStoreException {
        store = RecordStore.openRecordStore(NAME, true);
        RecordEnumeration e = null;
        try {
            e = store.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                int id = e.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                try {
                    // Reads the four header ints in the order put wrote them. A record too short
                    // for them throws IOException and is left out of the index.
                    records.put(new GridKey(in.readInt(), in.readInt(), in.readInt(), in.readInt()), new Integer(id));
                } catch (IOException ignore) {
                } finally {
                    GeoUtils.closeQuietly(in);
                }
            }
        } catch (RecordStoreException error) {
            // On failure the store is closed before the error is rethrown to the caller.
            NaviMap.close(store);
            throw error;
        } finally {
            if (e != null) {
                // destroy releases the enumeration whether or not the scan succeeded.
                e.destroy();
            }
        }
    }

    public final synchronized byte[] get(int x, int y, int zoom, int layer) {
        Integer id = (Integer) records.get(new GridKey(x, y, layer, zoom));
        if (id == null) {
            return null;
        }
        try {
            byte[] record = store.getRecord(id.intValue());
            // A 116-byte record yields 100 bytes of tile data after the 16-byte header.
            byte[] data = new byte[record.length - HEADER];
            System.arraycopy(record, HEADER, data, 0, data.length);
            return data;
        } catch (RecordStoreException e) {
            // A failed read is answered as a miss.
            return null;
        }
    }

    public final synchronized boolean put(int x, int y, int zoom, int layer, byte[] data) {
        // The buffer is sized for the header plus the data, so it does not need to grow.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(HEADER + data.length);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(layer);
            out.writeInt(zoom);
            out.write(data);
            byte[] record = bytes.toByteArray();
            GridKey key = new GridKey(x, y, layer, zoom);
            Integer id = (Integer) records.get(key);
            // An existing tile is overwritten in place and keeps its record id. A new tile gets
            // its id from addRecord, and that id is stored in the index.
            if (id != null) {
                store.setRecord(id.intValue(), record, 0, record.length);
            } else {
                records.put(key, new Integer(store.addRecord(record, 0, record.length)));
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a full record store, reports false.
            return false;
        } finally {
            GeoUtils.closeQuietly(out);
        }
    }

    /** Removes the tile, like FileTileStore.remove; tells whether it was there. */
    public final synchronized boolean remove(int x, int y, int zoom, int layer) {
        // Removing from the index also returns the id, so one lookup both checks for the tile and
        // forgets it.
        Integer id = (Integer) records.remove(new GridKey(x, y, layer, zoom));
        if (id == null) {
            return false;
        }
        try {
            store.deleteRecord(id.intValue());
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    /** Empties the store. */
    public final synchronized void clear() {
        // Replaces the store with a fresh empty one instead of deleting records one by one.
        store = resetStore(store);
        records.clear();
    }

    public final synchronized void close() {
        NaviMap.close(store);
    }

    public final String getName() {
        return NAME;
    }

    /** Bytes the tiles take. */
    public final synchronized long getSize() {
        try {
            return store.getSize();
        } catch (RecordStoreException e) {
            return 0;
        }
    }

    /** Bytes the record store may hold. */
    public final synchronized long getStorageLimit() {
        try {
            // Space already used plus space still available in the record store.
            return store.getSize() + store.getSizeAvailable();
        } catch (RecordStoreException e) {
            return 0;
        }
    }

    /** Deletes the store and opens it again, empty. */
    static RecordStore resetStore(RecordStore store) {
        try {
            // The name is read before closing, because it is needed to delete and reopen the
            // store.
            String name = store.getName();
            NaviMap.close(store);
            RecordStore.deleteRecordStore(name);
            return RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            // On any failure the store passed in is returned.
            return store;
        }
    }
}
