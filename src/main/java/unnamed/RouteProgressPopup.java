package unnamed;

/**
 * No-op item
 *
 */

final class RouteProgressPopup extends TextPopup {

    RouteProgressPopup(MapCanvas map2, String string) {
        super(string);
    }

    public final void onKeyPress(int keyCode, int action) {
    }

    public final boolean onPointerPress(Point tapPoint) {
        return true;
    }
}
