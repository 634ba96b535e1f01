/*
 * Tile store backed by files: every call goes straight to one FileTileStore, and that store's root
 * directory serves as the name.
 */
package unnamed;

public final class Jsr75Storage implements TileStore {

    private final FileTileStore store;

    /**
     * Uses FileTileStore's own default root.
     */
    public Jsr75Storage() {
        this.store = new FileTileStore();
    }

    public Jsr75Storage(String rootDir) {
        this.store = new FileTileStore(rootDir);
    }

    public final void clear() {
        this.store.clear();
    }

    public final boolean remove(int x, int y, int zoom, int layer) {
        return this.store.remove(x, y, zoom, layer);
    }

    public final byte[] get(int x, int y, int zoom, int layer) {
        return this.store.get(x, y, zoom, layer);
    }

    public final String getName() {
        return this.store.rootDir;
    }

    public final void close() {
        this.store.close();
    }

    public final boolean put(int x, int y, int zoom, int layer, byte[] data) {
        return this.store.put(x, y, zoom, layer, data);
    }

    public final long getSize() {
        return this.store.getSize();
    }

    /**
     * Each call builds a new FileRegistry over the same file store.
     */
    public final CacheRegistry openRegistry() {
        return new FileRegistry(this.store);
    }
}
