package unnamed;

/** A map point: a tile at a zoom level and the pixel offsets inside it (rows grow northwards). */
public final class MapPoint {
    final int column;
    final int columnOffset;
    final int row;
    final int rowOffset;
    final int zoom;

    /**
     * Offsets are stored as given, with no range check.
     */
    MapPoint(int column, int columnOffset, int row, int rowOffset, int zoom) {
        this.column = column;
        this.columnOffset = columnOffset;
        this.row = row;
        this.rowOffset = rowOffset;
        this.zoom = zoom;
    }
}
