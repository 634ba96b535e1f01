package unnamed;

final class TileRequest {
    final int column;
    final int row;
    final int zoom;
    final char layer;
    final TileImage tile;

    private TileRequest(char layer, int column, int row, int zoom, TileImage tile, byte mode) {
        this.layer = layer;
        this.column = column;
        this.row = row;
        this.zoom = zoom;
        this.tile = tile;
    }

    TileRequest(char layer, int column, int row, int zoom, TileImage tile) {
        this(layer, column, row, zoom, tile, (byte) 0);
    }
}
