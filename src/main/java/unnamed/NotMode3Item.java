package unnamed;

final class NotMode3Item extends MenuItem {

    private final MainMenu screen;

    NotMode3Item(MainMenu screen, String labelKey) {
        super(labelKey);
        this.screen = screen;
    }

    public boolean isSelectable() {
        return MapCanvas.zoomOf(screen.owner) != 3;
    }
}
