/*
 * Contract for a named store of tile bytes, keyed by x, y, zoom and layer, that reports its size.
 */
package unnamed;

public interface TileStore {
    byte[] get(int x, int y, int zoom, int layer);

    boolean put(int x, int y, int zoom, int layer, byte[] data);

    boolean remove(int x, int y, int zoom, int layer);

    void clear();

    void close();

    String getName();

    long getSize();
}
