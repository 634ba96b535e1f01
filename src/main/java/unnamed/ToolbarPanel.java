package unnamed;

final class ToolbarPanel extends TouchRegion {
    private final MapCanvas owner;

    ToolbarPanel(MapCanvas owner, View parent, int x, int y, int width, int height, int itemHeight, int margin) {
        super(null, x, y, width, height, 4, 16);
        this.owner = owner;
    }

    protected final void onBack() {
        MapCanvas.restoreMenuState(owner, this);
        MapCanvas.repaintMap(owner);
    }

    public final boolean onPointerPress(Point point) {
        MapCanvas.setSelectedPoint(owner, point);

        if(isPressAllowed(point)) {
            return super.onPointerPress(point);
        }
        else {
            MapCanvas.restoreMenuState(owner, this);
            return true;
        }
    }
}
