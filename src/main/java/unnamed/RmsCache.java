package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import su.draravex.j2me.NaviMap;

// Cache registry kept in a record store
public final class RmsCache implements RouteDataSource {
	private RecordStore store;

	public RmsCache(NonJsr75Storage cache) throws RecordStoreException {
		store = RecordStore.openRecordStore("registryCacheRMS", true);
	}

	public final void addItem(TileKey2 item) {
		try {
			byte[] rec = encode(item);
			if (rec != null) {
				store.addRecord(rec, 0, rec.length);
			}
		} catch (Exception ignore) {}
	}

	public final void removeItem(TileKey2 item) {
		try {
			int id = findRecordId(item);
			store.deleteRecord(id);
		} catch (Exception ignore) {}
	}

	public final void updateItem(TileKey2 item) {
		long size = item.fileSize;
		try {
			int id = findRecordId(item);
			TileKey2 dup = decode(store.getRecord(id));
			dup.fileSize = size;
			byte[] rec = encode(dup);
			if (rec != null) {
				store.setRecord(id, rec, 0, rec.length);
			}
		} catch (Exception ignore) {}
	}

	public final void clear() {
		store = NonJsr75Storage.resetStore(store);
	}

	public final Vector getItemsAt(long offset) {
		Vector v = new Vector();
		RecordEnumeration it = null;
		try {
			it = store.enumerateRecords(null, new RecordOrderComparator(this), false);
			long curr = 0; // the total collected so far
			while (curr < offset && it.hasNextElement()) {
				TileKey2 item = decode(it.nextRecord());
				if (item != null) {
					v.addElement(item);
					curr += item.flags;
				}
			}
		} catch (Exception ignore) {
		} finally {
			if (it != null) {
				it.destroy();
			}
		}
		return v;
	}

	public final void load() {
		// close the record store
		NaviMap.close(store);
	}

	private int findRecordId(TileKey2 item) throws RecordStoreException {
		RecordEnumeration it = store.enumerateRecords(null, null, false);
		try {
			while(it.hasNextElement()) {
				int id = it.nextRecordId();
				TileKey2 dup = decode(store.getRecord(id));
				if (item.tileX == dup.tileX
						&& item.tileY == dup.tileY
						&& item.zoom == dup.zoom
						&& item.mapId == dup.mapId) {
					return id;
				}
			}
			throw new InvalidRecordIDException();
		} finally {
			it.destroy();
		}
	}

	static TileKey2 decode(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			return TileKey2.read(in);
		} finally {
			GeoUtils.closeQuietly(in);
		}
	}

	private static byte[] encode(TileKey2 item) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			item.write(out);
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			GeoUtils.closeQuietly(out);
		}
	}
}
