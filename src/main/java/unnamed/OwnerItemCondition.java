package unnamed;

final class OwnerItemCondition extends MenuItem {
    private final MainMenu owner;

    OwnerItemCondition(MainMenu owner, String item) {
        super(item);
        this.owner = owner;
    }

    public final boolean isSelectable() {
        return MapCanvas.poisOf(owner.owner).size() > 0;
    }
}
