/*
 * Immutable holder of a column, row and zoom level.
 */
package unnamed;

public final class TileCoords {
    final int column;
    final int row;
    final int zoom;

    TileCoords(int column, int row, int zoom) {
        this.column = column;
        this.row = row;
        this.zoom = zoom;
    }
}
