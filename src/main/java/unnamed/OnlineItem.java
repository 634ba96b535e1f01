package unnamed;

final class OnlineItem extends MenuItem {

    private final MainMenu screen;

    OnlineItem(MainMenu screen, String labelKey) {
        super(labelKey);
        this.screen = screen;
    }

    public boolean isSelectable() {
        return MapCanvas.positionMarkerOf(screen.owner).isValid();
    }
}
