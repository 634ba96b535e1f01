package unnamed;

/**
 * The routing progress popup on the map: keys and taps leave it up.
 */

final class RouteProgressPopup extends TextPopup {

    RouteProgressPopup(MapCanvas map, String text) {
        super(text);
    }

    /**
     * Every key press is ignored, whatever its action code.
     */
    public final void onKeyPress(int keyCode, int action) {
    }

    public final boolean onPointerPress(Point tapPoint) {
        return true;
    }
}
