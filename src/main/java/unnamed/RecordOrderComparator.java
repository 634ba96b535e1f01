/*
 * Orders record-store records by access time, oldest first. Each record is decoded through the
 * registry and compared by accessTime, and records that decode to null sort before all others.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;

final class RecordOrderComparator implements RecordComparator {

    private final RmsRegistry registry;

    RecordOrderComparator(RmsRegistry registry) {
        this.registry = registry;
    }

    /**
     * Both byte arrays are decoded on every comparison, so sorting n records decodes far more than
     * n times.
     */
    public final int compare(byte[] first, byte[] second) {
        RegistryEntry firstKey = this.registry.decode(first);
        RegistryEntry secondKey = this.registry.decode(second);
        if (firstKey == null) {
            return secondKey == null ? 0 : -1;
        } else if (secondKey == null) {
            return 1;
        } else if (firstKey.accessTime < secondKey.accessTime) {
            return -1;
        } else {
            return firstKey.accessTime > secondKey.accessTime ? 1 : 0;
        }
    }
}
