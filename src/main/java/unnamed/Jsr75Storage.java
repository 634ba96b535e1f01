package unnamed;

public final class Jsr75Storage implements TileStore {

    private Object store;

    public Jsr75Storage() {
        this.store = new FileTileStore();
    }

    public Jsr75Storage(String rootDir) {
        this.store = new FileTileStore(rootDir);
    }

    public final void clear() {
        ((FileTileStore) this.store).clear();
    }

    public final boolean remove(int x, int y, int zoom, int layer) {
        return ((FileTileStore) this.store).remove(x, y, zoom, layer);
    }

    public final byte[] get(int x, int y, int zoom, int layer) {
        return ((FileTileStore) this.store).get(x, y, zoom, layer);
    }

    public final String getName() {
        return ((FileTileStore) this.store).rootDir;
    }

    public final void close() {
        ((FileTileStore) this.store).close();
    }

    public final boolean put(int x, int y, int zoom, int layer, byte[] data) {
        return ((FileTileStore) this.store).put(x, y, zoom, layer, data);
    }

    public final long getSize() {
        return ((FileTileStore) this.store).getSize();
    }

    public final CacheRegistry openRegistry() {
        return new FileRegistry((FileTileStore) this.store);
    }
}
