/*
 * Holds, in final fields, the layer, column, row and zoom of one tile together with its TileImage.
 */
package unnamed;

final class TileRequest {
    final int column;
    final int row;
    final int zoom;
    final char layer;
    final TileImage tile;

    TileRequest(char layer, int column, int row, int zoom, TileImage tile) {
        this.layer = layer;
        this.column = column;
        this.row = row;
        this.zoom = zoom;
        this.tile = tile;
    }
}
