package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * TileCache: Two-level tile cache with a primary (tile store) and
 * secondary (cache registry) caches.
 */
public final class TileCache {
    private TileStore store; // primary cache
    private CacheRegistry registry; // secondary cache
    private long maxSize; // maximum allowable cache size
    private RecordStoreStorage settings = new RecordStoreStorage(1024 * 1024); // persisted settings record store

    /**
     * Initialize the maximum allowable cache size by querying the
     * setting record store
     */
    public TileCache(TileStore store, CacheRegistry registry) {
        this.store = store;
        this.registry = registry;
        try {
            maxSize = settings.readLong("tileCacheMaxSize");
        } catch (IOException exc) {
            // If the setting cannot be read, the limit falls back to 1048576 bytes.
            maxSize = 1024 * 1024;
        }
    }

    /**
     * Return cache root path (e.g. root where cache is located)
     */
    public final synchronized String getCachePath() {
        if (store != null) {
            return store.getName();
        }
        // Empty string when no primary store is set.
        return "";
    }

    /**
     * Close primary/secondary caches
     */
    public final synchronized void close() {
        if (store != null) {
            store.close();
        }
        if (registry != null) {
            registry.save();
        }
        try {
            // The current limit is persisted on close. Write failures are ignored.
            settings.writeLong("tileCacheMaxSize", maxSize);
        } catch (IOException exc) {
        }
    }

    /**
     * @return maximum allowable cache size
     */
    public final synchronized long getMaxSize() {
        return maxSize;
    }

    /**
     * Set the maximum allowable cache size
     */
    public final synchronized void setMaxSize(long tileCacheMaxSize) {
        maxSize = tileCacheMaxSize;
    }

    /**
     * Reconfigure the cache by plugging different primary/secondary data store implementations
     */
    public final synchronized void setStores(TileStore store, CacheRegistry registry) {
        // Old stores are closed first, which saves the registry and the limit before they are
        // replaced.
        close();
        this.store = store;
        this.registry = registry;
    }

    /**
     * Clear the primary/secondary caches
     */
    public final synchronized void clear() {
        if (store != null) {
            store.clear();
        }
        if (registry != null) {
            registry.clear();
        }
    }

    /**
     * Lookup tile data in the primary cache. If found, update
     * secondary cache's LRU queue.
     */
    public final synchronized byte[] getTile(int x, int y, int zoom, int code) {
        if (store != null) {
            byte[] tile;
            if ((tile = store.get(x, y, zoom, code)) != null) {
                if (registry != null) {
                    long time = System.currentTimeMillis();
                    // A hit refreshes the tile's registry entry with both timestamps set to now.
                    registry.updateItem(new RegistryEntry(x, y, zoom, code, tile.length, time, time));
                }
            }
            return tile;
        }
        return null;
    }

    /**
     * Place tile data to the primary cache. Additionally cleanup
     * the secondary cache, updating timestamps.
     */
    public final synchronized boolean putTile(int x, int y, int zoom, int code, byte[] data) {
        if (store != null) {
            // Below the limit, free equals the tile size, so the store check below passes without
            // eviction.
            long free = data.length;
            // Over the limit, evict the oldest entries the registry returns for a quarter of
            // maxSize (262144 for 1 MB), counting only bytes actually removed. Without a registry
            // nothing is freed and the tile is refused.
            if (store.getSize() + data.length > maxSize) {
                free = 0;
                if (registry != null) {
                    Vector oldest = registry.getOldest(maxSize / 4);
                    for (int i = 0; i < oldest.size(); i++) {
                        RegistryEntry key = (RegistryEntry) oldest.elementAt(i);
                        if (removeTile(key.tileX, key.tileY, key.zoom, key.layer)) {
                            free += key.size;
                        }
                    }
                }
            }
            // The tile is stored only if the freed bytes cover its size. Otherwise false is
            // returned.
            if (free >= data.length) {
                boolean stored = store.put(x, y, zoom, code, data);
                if (stored) {
                    // The registry entry is added only after a successful put.
                    if (registry != null) {
                        long time = System.currentTimeMillis();
                        registry.addItem(new RegistryEntry(x, y, zoom, code, data.length, time, time));
                    }
                }
                return stored;
            }
        }
        return false;
    }

    /**
     * Delete tile data from the primary cache, updating secondary
     * cache's LRU queue.
     */
    private synchronized boolean removeTile(int x, int y, int zoom, int code) {
        if (store != null) {
            boolean removed = store.remove(x, y, zoom, code);
            if (removed) {
                // Only tiles the store actually removed are dropped from the registry.
                if (registry != null) {
                    registry.removeItem(new RegistryEntry(x, y, zoom, code, 0, 0, 0));
                }
            }
            return removed;
        }
        return false;
    }
}
