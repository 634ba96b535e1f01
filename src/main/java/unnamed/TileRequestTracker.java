package unnamed;

final class TileRequestTracker implements ProgressListener {
    long tileX;
    long tileY;
    int zoom;
    boolean pending;
    int[] slots;
    final MapCanvas loader;

    public TileRequestTracker(MapCanvas loader) {
        this.loader = loader;
        this.tileX = this.tileY = -1L;
        this.slots = new int[MapCanvas.tileSize(32)];

        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = 862348902;
        }

    }

    public final void onProgress(long x, long y, int zoom) {
        if (!this.pending || this.tileX != x || this.tileY != y || this.zoom != zoom) {
            this.tileX = x;
            this.tileY = y;
            this.zoom = zoom;
            this.pending = true;
            if (MapCanvas.rotateModeOf(this.loader)) {
                this.dispatch();
                return;
            }

            MapCanvas.repaintMap(this.loader);
        }

    }

    public final void onComplete() {
        if (this.pending) {
            this.pending = false;
            MapCanvas.repaintMap(this.loader);
        }

    }

    void dispatch() {
        if (this.tileX > 0L && this.tileY > 0L && (MapCanvas.mapXOf(this.loader) != this.tileX || MapCanvas.mapYOf(this.loader) != this.tileY)) {
            this.loader.setView(MapCanvas.zoomOf(this.loader), this.tileX, this.tileY);
        } else {
            MapCanvas.repaintMap(this.loader);
        }

    }

    public final boolean isValid() {
        return this.tileX >= 0L && this.tileY >= 0L;
    }
}
