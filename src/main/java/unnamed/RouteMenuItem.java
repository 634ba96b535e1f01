/*
 * Route menu entry at least one and a half small-font lines high, e.g. 24 px for a 16 px font.
 */
package unnamed;

public final class RouteMenuItem extends TextItem {
    public RouteMenuItem(String label) {
        super(label);
    }

    public final int getMinHeight() {
        return 3 * Drawing.smallFont.getHeight() / 2;
    }
}
