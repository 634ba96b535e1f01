package unnamed;

/**
 * RouteErrorPopup: map popup that removes itself and restores the
 * previous layer when hidden
 */
final class RouteErrorPopup extends TextPopup {
    private final View root;
    private final MapCanvas map;

    RouteErrorPopup(MapCanvas map2, String string, View download) {
        super(string);
        map = map2;
        root = download;
    }

    public final void onHide() {
        MapCanvas.layersOf(map).removeElement(this);
        MapCanvas.setActiveLayer(map, root);
        MapCanvas.repaintMap(map);
    }
}
