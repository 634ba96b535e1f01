/*
 * Main-menu item that can be chosen only while the map's position marker holds a valid position.
 */
package unnamed;

final class WhereAmIItem extends MenuItem {

    private final MainMenu screen;

    WhereAmIItem(MainMenu screen, String labelKey) {
        super(labelKey);
        this.screen = screen;
    }

    public boolean isSelectable() {
        return MapCanvas.positionMarkerOf(screen.map).isValid();
    }
}
