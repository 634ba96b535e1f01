/*
 * Menu entry that can be chosen only while the map holds at least one point of interest.
 */
package unnamed;

final class CleanMapItem extends MenuItem {
    private final MainMenu owner;

    CleanMapItem(MainMenu owner, String item) {
        super(item);
        this.owner = owner;
    }

    public final boolean isSelectable() {
        return MapCanvas.poisOf(owner.map).size() > 0;
    }
}
