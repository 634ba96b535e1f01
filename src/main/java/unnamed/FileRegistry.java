package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import su.draravex.j2me.NaviMap;

/**
 * Tile registry that implements CacheRegistry using a J2ME file
 * store. The registry is located in the cache directory, under 
 * the "registry" filename. It is an 8 byte header (cache size) 
 * followed by the registered records.
 */
public final class FileRegistry implements CacheRegistry {
    /**
     * Eviction queue, oldest first: addItem moves an entry to the tail and getOldest reads from
     * the head.
     */
    private Vector entries;
    private final FileTileStore store;

    /**
     * Load the registry file
     */
    public FileRegistry(FileTileStore store) {
        this.store = store;
        entries = new Vector();

        StringBuffer sb = new StringBuffer();
        String path = sb.append(store.cacheDir).append("registry").toString();

        FileConnection f = null;
        DataInputStream in = null;
        try {
            // A missing registry file is created empty. On an IOException the entries read so far
            // and any size already loaded are kept.
            f = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (!f.exists()) {
                f.create();
            } else {
                in = f.openDataInputStream();
                // The 8-byte header replaces store.cacheSize with the saved total.
                store.cacheSize = in.readLong();
                RegistryEntry key;
                // Records follow until RegistryEntry.read returns null.
                while ((key = RegistryEntry.read(in)) != null) {
                    entries.addElement(key);
                }
            }
        } catch (IOException exc) {
        } finally {
            GeoUtils.closeQuietly(in);
            NaviMap.close(f);
        }
    }

    /**
     * Save the registry file
     */
    public final void save() {
        String path = new StringBuffer().append(store.cacheDir).append("registry").toString();
        FileConnection f = null;
        OutputStream o = null;
        try {
            f = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (!f.exists()) {
                f.create();
            } else {
                // Truncating first keeps a shorter registry from leaving old bytes at its end.
                f.truncate(0);
            }
            // The whole file is built in memory before the file stream opens; the size given here
            // is only the buffer's starting capacity.
            ByteArrayOutputStream b = new ByteArrayOutputStream(36 * entries.size());
            DataOutputStream out = new DataOutputStream(b);
            out.writeLong(store.cacheSize);
            for (int i = 0; i < entries.size(); i++) {
                ((RegistryEntry) entries.elementAt(i)).write(out);
            }
            byte[] data = b.toByteArray();
            GeoUtils.closeQuietly(out);
            o = f.openOutputStream();
            o.write(data);
        } catch (Exception e) {
        } finally {
            GeoUtils.closeQuietly(o);
            NaviMap.close(f);
        }
    }

    /**
     * Collect items from the head of the queue until their total size reaches the given limit
     */
    public final Vector getOldest(long size) {
        // The entry that reaches the limit is included, so the sum can exceed size. If all entries
        // fall short, all are returned, and a size of 0 or less still returns the first entry.
        long totalsize = 0;
        Vector vec = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            RegistryEntry key = (RegistryEntry) entries.elementAt(i);
            vec.addElement(key);
            totalsize += key.size;
            if (totalsize >= size) {
                break;
            }
        }
        return vec;
    }

    /**
     * Append item to the queue
     */
    public final void addItem(RegistryEntry key) {
        // Removing first (by equals) keeps each entry once and moves a re-added one to the tail.
        entries.removeElement(key);
        entries.addElement(key);
    }

    /**
     * Remove item from the queue
     */
    public final void removeItem(RegistryEntry key) {
        entries.removeElement(key);
    }

    /**
     * Append item to the queue
     */
    public final void updateItem(RegistryEntry key) {
        addItem(key);
    }

    /**
     * Empty the queue and save the registry
     */
    public final void clear() {
        // Saving at once leaves a file that holds only the size header.
        entries.removeAllElements();
        save();
    }
}
