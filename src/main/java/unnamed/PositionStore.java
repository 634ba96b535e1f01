package unnamed;

public interface PositionStore {
    byte[] get(int x, int y, int zoom, int layer);

    boolean put(int x, int y, int zoom, int layer, byte[] data);

    boolean contains(int x, int y, int zoom, int layer);

    void open();

    void close();

    String getName();

    long getTimestamp();
}
