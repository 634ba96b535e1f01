package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TileKey2 {

	int tileX;
	int tileY;
	int zoom;
	int mapId;

	int flags;
	private long modifiedTime;
	long fileSize;

	private TileKey2() {
	}

	public TileKey2(int legoTileX, int legoTileY, int zoomLevel, int mapId, int flags, long modifiedTime, long fileSize) {
		tileX = legoTileX;
		tileY = legoTileY;
		zoom = zoomLevel;
		this.mapId = mapId;
		this.flags = flags;
		this.modifiedTime = modifiedTime;
		this.fileSize = fileSize;
	}

	public static TileKey2 read(DataInputStream dis) {
		try {
			TileKey2 k = new TileKey2();
			k.tileX = dis.readInt();
			k.tileY = dis.readInt();
			k.zoom = dis.readInt();
			k.mapId = dis.readInt();
			k.flags = dis.readInt();
			k.modifiedTime = dis.readLong();
			k.fileSize = dis.readLong();
			return k;
		} catch (IOException e) {
			return null;
		}
	}

	public final void write(DataOutputStream dos) throws IOException {
		dos.writeInt(tileX);
		dos.writeInt(tileY);
		dos.writeInt(zoom);
		dos.writeInt(mapId);
		dos.writeInt(flags);
		dos.writeLong(modifiedTime);
		dos.writeLong(fileSize);
	}

	public final int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + mapId;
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
		TileKey2 other = (TileKey2) obj;
		if (mapId != other.mapId) {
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
