package unnamed;

/**
 * CacheRootItem: map popup that removes itself and restores the
 * previous layer when hidden
 */
final class CacheRootItem extends TextPopup {
    private final ProgressView root;
    private final MapCanvas map;

    CacheRootItem(MapCanvas map2, String string, ProgressView download) {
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
