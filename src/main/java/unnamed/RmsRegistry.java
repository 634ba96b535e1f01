/*
 * Keeps cache registry entries as serialized records in the "registryCacheRMS" record store, one
 * record per tile. Entries are found by a linear scan that matches tile x, y, zoom and layer, so
 * each update or remove decodes records until it finds a match. Failures in add, remove and update
 * are caught and ignored.
 */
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
public final class RmsRegistry implements CacheRegistry {
	/**
	 * Replaced by clear and closed by save.
	 */
	private RecordStore store;

	public RmsRegistry(NonJsr75Storage cache) throws RecordStoreException {
		store = RecordStore.openRecordStore("registryCacheRMS", true);
	}

	public final void addItem(RegistryEntry item) {
		try {
			byte[] rec = encode(item);
			if (rec != null) {
				store.addRecord(rec, 0, rec.length);
			}
		} catch (Exception ignore) {}
	}

	public final void removeItem(RegistryEntry item) {
		try {
			int id = findRecordId(item);
			store.deleteRecord(id);
		} catch (Exception ignore) {}
	}

	public final void updateItem(RegistryEntry item) {
		// Only the access time is carried over; the stored record keeps its other fields.
		long accessTime = item.accessTime;
		try {
			int id = findRecordId(item);
			RegistryEntry dup = decode(store.getRecord(id));
			dup.accessTime = accessTime;
			byte[] rec = encode(dup);
			if (rec != null) {
				store.setRecord(id, rec, 0, rec.length);
			}
		} catch (Exception ignore) {}
	}

	public final void clear() {
		store = NonJsr75Storage.resetStore(store);
	}

	/**
	 * Walks records in the order RecordOrderComparator gives and collects entries until their
	 * sizes reach size, so the last one may overshoot. With 40-byte entries and size 50, two
	 * entries are returned (80 bytes). A size of 0 or less returns an empty vector.
	 */
	public final Vector getOldest(long size) {
		Vector v = new Vector();
		RecordEnumeration it = null;
		try {
			it = store.enumerateRecords(null, new RecordOrderComparator(this), false);
			long curr = 0; // the total collected so far
			while (curr < size && it.hasNextElement()) {
				RegistryEntry item = decode(it.nextRecord());
				if (item != null) {
					v.addElement(item);
					curr += item.size;
				}
			}
		} catch (Exception ignore) {
		} finally {
			if (it != null) {
				// The enumeration is destroyed even after an exception, releasing what it holds.
				it.destroy();
			}
		}
		return v;
	}

	public final void save() {
		// close the record store
		NaviMap.close(store);
	}

	/**
	 * Throws InvalidRecordIDException when no record matches; the callers' catch blocks turn that
	 * into doing nothing.
	 */
	private int findRecordId(RegistryEntry item) throws RecordStoreException {
		RecordEnumeration it = store.enumerateRecords(null, null, false);
		try {
			while(it.hasNextElement()) {
				int id = it.nextRecordId();
				RegistryEntry dup = decode(store.getRecord(id));
				if (item.tileX == dup.tileX
						&& item.tileY == dup.tileY
						&& item.zoom == dup.zoom
						&& item.layer == dup.layer) {
					return id;
				}
			}
			throw new InvalidRecordIDException();
		} finally {
			it.destroy();
		}
	}

	/**
	 * Reads one entry from the record bytes with RegistryEntry.read.
	 */
	static RegistryEntry decode(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			return RegistryEntry.read(in);
		} finally {
			GeoUtils.closeQuietly(in);
		}
	}

	/**
	 * Returns null if writing fails; callers then skip the store call.
	 */
	private static byte[] encode(RegistryEntry item) {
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
