/*
 * Keeps the last reported position for the map, and repaints or recentres the map only when that
 * position or its validity changes.
 */
package unnamed;

final class PositionMarker implements PositionListener {
    long x;
    long y;
    int accuracy;
    boolean fixValid;
    int[] fillPixels;
    final MapCanvas map;

    public PositionMarker(MapCanvas map) {
        this.map = map;
        // -1 marks that no position has arrived yet; see isValid.
        this.x = this.y = -1L;
        // Every pixel of a block sized for 32 holds the same value.
        this.fillPixels = new int[MapCanvas.blockPixelCount(32)];

        for (int i = 0; i < this.fillPixels.length; ++i) {
            this.fillPixels[i] = 862348902;
        }

    }

    public final void onPosition(long x, long y, int accuracy) {
        // Repeated identical reports while the fix is valid cause no redraw.
        if (!this.fixValid || this.x != x || this.y != y || this.accuracy != accuracy) {
            this.x = x;
            this.y = y;
            this.accuracy = accuracy;
            this.fixValid = true;
            // When tracking is on, recentring replaces the plain repaint.
            if (MapCanvas.trackingOf(this.map)) {
                this.centerMap();
                return;
            }

            MapCanvas.repaintMap(this.map);
        }

    }

    public final void onPositionLost() {
        if (this.fixValid) {
            this.fixValid = false;
            MapCanvas.repaintMap(this.map);
        }

    }

    void centerMap() {
        // Moves the view only for positive coordinates that differ from the map centre; otherwise
        // it just repaints.
        if (this.x > 0L && this.y > 0L && (MapCanvas.mapXOf(this.map) != this.x || MapCanvas.mapYOf(this.map) != this.y)) {
            this.map.setView(MapCanvas.zoomOf(this.map), this.x, this.y);
        } else {
            MapCanvas.repaintMap(this.map);
        }

    }

    public final boolean isValid() {
        return this.x >= 0L && this.y >= 0L;
    }
}
