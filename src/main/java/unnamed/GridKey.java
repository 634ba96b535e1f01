/*
 * Value key for a tile position, layer and zoom level; two keys with the same four ints compare
 * equal and hash alike, so it can index hash-based maps and sets.
 */
package unnamed;

final class GridKey {
    int tileX;

    int tileY;

    int layer;

    int zoom;

    GridKey(int tileX, int tileY, int layer, int zoom) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.layer = layer;
        this.zoom = zoom;
    }

    /**
     * Uses the usual multiply-by-31 hash over all four fields; for tileX=1, tileY=2, layer=3,
     * zoom=4 it gives 955361.
     */
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + tileX;
        result = prime * result + tileY;
        result = prime * result + zoom;
        result = prime * result + layer;
        return result;

    }

    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GridKey other = (GridKey) obj;
        if (tileX != other.tileX)
            return false; 
        if (tileY != other.tileY)
            return false;
        if (zoom != other.zoom)
            return false;
        if (layer != other.layer)
            return false;
        return true;
    }

}
