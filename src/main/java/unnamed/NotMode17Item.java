package unnamed;

final class NotMode17Item extends MenuItem {

    private final MainMenu screen;

    NotMode17Item(MainMenu screen, String labelKey) {
        super(labelKey);
        this.screen = screen;
    }

    public boolean isSelectable() {
        return MapCanvas.zoomOf(screen.owner) != 17;
    }
}
