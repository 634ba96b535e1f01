/*
 * Hash key for a tile at column, row and zoom under a byte mode, compared field by field and
 * hashed with multiplier 31, mode first.
 */
package unnamed;

public final class TileKey {

    int column;
    int row;
    int zoom;
    byte mode;

    TileKey(int column, int row, int zoom, byte mode) {
        this.column = column;
        this.row = row;
        this.zoom = zoom;
        this.mode = mode;
    }

    /**
     * For mode 0, column 1, row 2, zoom 3: (31 * 31 + 1) * 31 + 2 = 29824, then 29824 * 31 + 3 =
     * 924547. The fields are mutable, so changing one while the key is in a hash table leaves it
     * under its old hash.
     */
    public final int hashCode() {
        int hash = (31 + this.mode) * 31 + this.column;
        hash *= 31;
        hash += this.row;
        hash *= 31;
        return hash + this.zoom;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }
        TileKey that = (TileKey) other;
        if (this.mode != that.mode) {
            return false;
        }
        if (this.column != that.column) {
            return false;
        }
        if (this.row != that.row) {
            return false;
        }
        return this.zoom == that.zoom;
    }
}
