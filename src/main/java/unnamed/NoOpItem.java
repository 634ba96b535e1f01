package unnamed;

/**
 * No-op item
 *
 */

final class NoOpItem extends TextPopup {

    NoOpItem(MapCanvas map2, String string) {
        super(string);
    }

    public final void onPress(int x, int y) {
    }

    public final boolean onTap(Point tapPoint) {
        return true;
    }
}
