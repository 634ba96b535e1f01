/*
 * Slider whose value changes zoom the map, skipping the call when the map already has that zoom.
 */
package unnamed;

/**
 * Map zoom controls
 *
 */
final class ZoomSlider extends Slider {
    private final MapCanvas map;

    ZoomSlider(MapCanvas map, int minZoom, int maxZoom, int zoom) {
        super(minZoom, maxZoom, zoom);
        this.map = map;
    }

    public final void onValueChanged(int zoom) {
        if (MapCanvas.zoomOf(map) != zoom) {
            map.zoomTo(zoom);
        }
    }
}
