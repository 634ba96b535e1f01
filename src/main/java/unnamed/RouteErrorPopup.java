package unnamed;

/**
 * RouteErrorPopup: map popup that removes itself and restores the
 * previous layer when hidden
 */
final class RouteErrorPopup extends TextPopup {
    private final View previous;
    private final MapCanvas map;

    RouteErrorPopup(MapCanvas map, String text, View previous) {
        super(text);
        this.map = map;
        this.previous = previous;
    }

    /**
     * Removes itself from the map layers, makes the previous view active again and repaints.
     */
    public final void onHide() {
        MapCanvas.layersOf(map).removeElement(this);
        MapCanvas.setActiveLayer(map, previous);
        MapCanvas.repaintMap(map);
    }
}
