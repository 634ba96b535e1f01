/*
 * Bookkeeping for cached entries: add, remove, update, clear and save, plus getOldest, which
 * returns a Vector for a given size.
 */
package unnamed;

import java.util.Vector;

public interface CacheRegistry {
    void addItem(RegistryEntry item);

    void removeItem(RegistryEntry item);

    void updateItem(RegistryEntry item);

    void clear();

    void save();

    Vector getOldest(long size);
}
