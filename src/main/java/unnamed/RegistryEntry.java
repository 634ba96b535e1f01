/*
 * Record for one cached tile: its key (tileX, tileY, zoom, layer) plus its size and its creation
 * and access times. read and write use the same fixed order of five ints and two longs, 36 bytes
 * per entry. Equality and hashing look only at the four key fields, so entries that differ only in
 * size or times are equal.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RegistryEntry {

	int tileX;
	int tileY;
	int zoom;
	int layer;

	int size;
	private long createdTime;
	long accessTime;

	private RegistryEntry() {
	}

	public RegistryEntry(int tileX, int tileY, int zoom, int layer, int size, long createdTime, long accessTime) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.zoom = zoom;
		this.layer = layer;
		this.size = size;
		this.createdTime = createdTime;
		this.accessTime = accessTime;
	}

	public static RegistryEntry read(DataInputStream dis) {
		try {
			RegistryEntry k = new RegistryEntry();
			k.tileX = dis.readInt();
			k.tileY = dis.readInt();
			k.zoom = dis.readInt();
			k.layer = dis.readInt();
			k.size = dis.readInt();
			k.createdTime = dis.readLong();
			k.accessTime = dis.readLong();
			return k;
		} catch (IOException e) {
			return null;
		}
	}

	public final void write(DataOutputStream dos) throws IOException {
		dos.writeInt(tileX);
		dos.writeInt(tileY);
		dos.writeInt(zoom);
		dos.writeInt(layer);
		dos.writeInt(size);
		dos.writeLong(createdTime);
		dos.writeLong(accessTime);
	}

	public final int hashCode() {
		int prime = 31;
		int result = 1;
		// Example: layer 1, tileX 2, tileY 3 and zoom 4 give 32, 994, 30817 and finally 955331.
		result = prime * result + layer;
		result = prime * result + tileX;
		result = prime * result + tileY;
		result = prime * result + zoom;
		return result;
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RegistryEntry other = (RegistryEntry) obj;
		if (layer != other.layer) {
			return false;
		}
		if (tileX != other.tileX) {
			return false;
		}
		if (tileY != other.tileY) {
			return false;
		}
		if (zoom != other.zoom) {
			return false;
		}
		return true;
	}
}
