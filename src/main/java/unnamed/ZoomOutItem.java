/*
 * Menu entry that can be selected unless the map's zoom is already 3.
 */
package unnamed;

final class ZoomOutItem extends MenuItem {

    private final MainMenu screen;

    ZoomOutItem(MainMenu screen, String labelKey) {
        super(labelKey);
        this.screen = screen;
    }

    public boolean isSelectable() {
        return MapCanvas.zoomOf(screen.map) != 3;
    }
}
