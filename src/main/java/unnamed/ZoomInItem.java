/*
 * Menu entry that can be selected unless the map's zoom is already 17.
 */
package unnamed;

final class ZoomInItem extends MenuItem {

    private final MainMenu screen;

    ZoomInItem(MainMenu screen, String labelKey) {
        super(labelKey);
        this.screen = screen;
    }

    public boolean isSelectable() {
        return MapCanvas.zoomOf(screen.map) != 17;
    }
}
