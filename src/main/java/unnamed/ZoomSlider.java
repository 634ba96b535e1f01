package unnamed;

/**
 * Map zoom controls
 *
 */
final class ZoomSlider extends Slider {
    private final MapCanvas map;

    ZoomSlider(MapCanvas map2, int i1, int i2, int newZoom) {
        super(3, 17, newZoom);
        map = map2;
    }

    public final void onValueChanged(int i) {
        if (MapCanvas.zoomOf(map) != i) {
            map.zoomTo(i);
        }
    }
}
