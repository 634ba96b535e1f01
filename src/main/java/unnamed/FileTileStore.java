/*
 * Caches map tiles as files under a "draravex/" directory on a device file system, one file per
 * tile, at a path built from the layer, the zoom and zero-padded tile coordinates. Each file holds
 * a 4-byte big-endian length followed by the tile bytes. put writes that record, get reads it
 * back, and remove and clear delete files while adjusting a running byte count. That count starts
 * at zero for each instance, so getSize reports only the net bytes written and removed through
 * this instance, 4-byte prefixes included. close stores the chosen root in preferences, and the
 * no-argument constructor reads it back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import su.draravex.j2me.NaviMap;

public final class FileTileStore implements TileStore {
	/**
	 * Base URL ending in "draravex/"; every tile path and clear start from it.
	 */
	String cacheDir;
	String rootDir;

	private RecordStoreStorage prefs = new RecordStoreStorage("");
	long cacheSize = 0;

	public FileTileStore() {
		rootDir = "";
		// A saved root takes priority; if reading fails, rootDir stays empty and the fallbacks
		// below pick one.
		try {
			rootDir = prefs.readText("tileCacheRoot");
			cacheDir = "file:///" + rootDir + "draravex/";
		} catch (IOException ignore) {}
		if (rootDir.length() == 0) {
			// The memory-card property holds a full URL, so the scheme prefix is cut off to get
			// the bare root name.
			String memCard = System.getProperty("fileconn.dir.memorycard");
			if (memCard != null && memCard.length() > 0 && canOpen(memCard + "draravex/")) {
				cacheDir = memCard + "draravex/";
				rootDir = memCard.substring("file:///".length());
			} else {
				// findRoots always returns at least one entry, falling back to an empty root when
				// no root can be opened.
				rootDir = findRoots()[0];
				cacheDir = "file:///" + rootDir + "draravex/";
			}
		}
	}

	public FileTileStore(String root) {
		rootDir = root;
		cacheDir = "file:///" + root + "draravex/";
	}

	/**
	 * Example: x=12345, y=678, z=10, layer 0 pad to "00012345" and "00000678", giving cacheDir +
	 * "0/10/000123000006/47/58". The file is named 58, and the directories above it group tiles by
	 * their higher digits.
	 */
	private String tilePath(int x, int y, int z, int layer) {
		String xStr = padNumber(x);
		String yStr = padNumber(y);

		StringBuffer buf = new StringBuffer();
		buf.append(cacheDir + String.valueOf(layer) + "/" + String.valueOf(z) + "/");
		buf.append(xStr.substring(0, 6));
		buf.append(yStr.substring(0, 6));
		buf.append('/');
		buf.append(xStr.charAt(6));
		buf.append(yStr.charAt(6));
		buf.append('/');
		buf.append(xStr.charAt(7));
		buf.append(yStr.charAt(7));
		return buf.toString();
	}

	/**
	 * Walks the path slash by slash from just after the scheme, opening each prefix that ends in
	 * "/" and creating it when missing. The segment after the last slash, the tile file itself, is
	 * not created. Returns true when at least one directory was made.
	 */
	private static boolean createDirs(String path) throws IOException {
		boolean result = false;
		int p = "file:///".length();
		do {
			p = path.indexOf('/', p);
			if (p >= 0) {
				String s = path.substring(0, p + 1);
				FileConnection fc = null;
				try {
					fc = (FileConnection) Connector.open(s, Connector.READ_WRITE);
					if (!fc.exists()) {
						fc.mkdir();
						result = true;
					}
				} finally {
					NaviMap.close(fc);
				}
			}
		} while (++p > 0);
		return result;
	}

	/**
	 * Deletes files and subdirectories depth first, then the directory itself. path must end with
	 * "/" because entry names are appended to it directly. A failure on one entry is skipped so
	 * the rest are still deleted.
	 */
	private static void deleteTree(String path) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
			if (fc.exists()) {
				Enumeration e = fc.list();
				while (e.hasMoreElements()) {
					String s = (String) e.nextElement();
					FileConnection fc2 = null;
					try {
						fc2 = (FileConnection) Connector.open(path + s, Connector.READ_WRITE);
						if (!fc2.isDirectory())	fc2.delete();
						else deleteTree(path + s);
					} catch (IOException ignore) {
					} finally {
						NaviMap.close(fc2);
					}
				}
				// Runs only after the loop, because a directory must be empty before it can be
				// deleted.
				fc.delete();
			}
		} catch (Exception ignore) {
		} finally {
			NaviMap.close(fc);
		}
	}

	/**
	 * Left-pads with zeros to 8 characters; longer numbers come back unchanged.
	 */
	private static String padNumber(int i) {
		String x = String.valueOf(i);
		StringBuffer buf = new StringBuffer();
		for (int n = x.length(); n < 8; n++)
			buf.append('0');
		buf.append(x);
		return buf.toString();
	}

	public final byte[] get(int tileX, int tileY, int zoom, int layer) {
		String path = tilePath(tileX, tileY, zoom, layer);
		InputStream in = null;
		try {
			in = Connector.openInputStream(path);
			// Reads the big-endian length that put wrote with writeInt. At end of file each read
			// gives -1, so the length becomes -1, the array allocation throws, and the catch
			// returns null.
			int len = (in.read() << 24) | (in.read() << 16)
					| (in.read() << 8) | in.read();
			byte[] data = new byte[len];
			int count = 0;
			while (count < data.length) {
				int delta = in.read(data, count, data.length - count);
				if (delta == -1)
					return null; // the file ends before its length: not a whole tile
				count += delta;
				// Yields between chunks so other threads can run during long reads.
				Thread.yield();
			}
			return data;

		} catch (Exception ignore) {
			// the tile is not in the cache
			return null;

		} finally {
			GeoUtils.closeQuietly(in);
		}
	}

	public final boolean put(int tileX, int tileY, int zoom, int layer, byte[] data) {
		String path = tilePath(tileX, tileY, zoom, layer);
		FileConnection fc = null;
		OutputStream out = null;
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
			// create fails when the file already exists or its parent directories are missing; the
			// catch tells these two cases apart.
			try { // path to file already exists
				fc.create();
			} catch (IOException e) {
				if (createDirs(path)) { // create entire directory tree
					fc.create(); // create file again
				} else { // most likely file already exists
					// Subtracts the old file's size, header included, before truncating, so the
					// later addition does not count those bytes twice.
					cacheSize -= fc.fileSize();
					fc.truncate(0);
				}
			}

			// prefix the tile with its length before writing
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(4 + data.length);
			// Builds the whole record in memory so it reaches the file in a single write.
			DataOutputStream dataOut = new DataOutputStream(bytes);
			dataOut.writeInt(data.length);
			dataOut.write(data);
			byte[] record = bytes.toByteArray();
			GeoUtils.closeQuietly(dataOut);

			out = fc.openOutputStream();
			out.write(record);
			out.flush();
			Thread.yield();

			// Counts the 4-byte prefix too: a 100-byte tile adds 104, matching what fileSize later
			// reports in remove.
			cacheSize += data.length + 4;
			return true;

		} catch (Exception e) {
			return false;

		} finally {
			GeoUtils.closeQuietly(out);
			NaviMap.close(fc);
		}
	}

	public final boolean remove(int tileX, int tileY, int zoom, int layer) {
		String path = tilePath(tileX, tileY, zoom, layer);
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
			// The size is read before delete, since the file is gone afterwards.
			long size = fc.fileSize();
			fc.delete();
			cacheSize -= size;
			return true;

		} catch (Exception e) {
			return false;

		} finally {
			NaviMap.close(fc);
		}
	}

	public final void clear() {
		deleteTree(cacheDir);
		cacheSize = 0;
	}

	public final long getSize() {
		return cacheSize;
	}

	/**
	 * Saves the root so the next no-argument construction reuses it.
	 */
	public final void close() {
		try {
			prefs.writeText("tileCacheRoot", rootDir);
		} catch (IOException e) {}
	}

	public final String getName() {
		return rootDir;
	}

	/**
	 * Lists file system roots whose "draravex/" URL can be opened. A SecurityException ends the
	 * scan but keeps the roots found so far.
	 */
	public static String[] findRoots() {
		Vector roots = new Vector();
		try {
			Enumeration e = FileSystemRegistry.listRoots();

			while (e.hasMoreElements()) {
				String root = (String) e.nextElement();
				if (canOpen("file:///" + root + "draravex/")) {
					roots.addElement(root);
				}
			}
		} catch (SecurityException ignore) {}

		if (roots.size() == 0) {
			roots.addElement("");
		}
		String[] result = new String[roots.size()];
		roots.copyInto(result);
		return result;
	}

	/**
	 * True when a connection can be opened for writing. Opening does not require the target to
	 * exist, so this tests access to the location rather than whether the directory is present.
	 */
	private static boolean canOpen(String uri) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(uri, Connector.READ_WRITE);
		} catch (Exception e) {
			return false;
		} finally {
			NaviMap.close(fc);
		}
		return true;
	}
}
