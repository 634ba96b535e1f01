package unnamed;

public final class RecordStoreCache implements PositionStore {

    private Object store;

    public RecordStoreCache() {
        this.store = new TileCache2();
    }

    public RecordStoreCache(String rootDir) {
        this.store = new TileCache2(rootDir);
    }

    public final void open() {
        ((TileCache2) this.store).open();
    }

    public final boolean contains(int x, int y, int zoom, int layer) {
        return ((TileCache2) this.store).contains(x, y, zoom, layer);
    }

    public final byte[] get(int x, int y, int zoom, int layer) {
        return ((TileCache2) this.store).get(x, y, zoom, layer);
    }

    public final String getName() {
        return ((TileCache2) this.store).rootDir;
    }

    public final void close() {
        ((TileCache2) this.store).close();
    }

    public final boolean put(int x, int y, int zoom, int layer, byte[] data) {
        return ((TileCache2) this.store).put(x, y, zoom, layer, data);
    }

    public final long getTimestamp() {
        return ((TileCache2) this.store).getTimestamp();
    }

    public final RouteDataSource openEnumerator() {
        return new TileRegistry((TileCache2) this.store);
    }
}
