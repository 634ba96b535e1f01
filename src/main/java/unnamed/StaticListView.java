/*
 * Extends ListView, handing the given region to its constructor; reset does nothing.
 */
package unnamed;

final class StaticListView extends ListView {
    StaticListView(TouchRegion region) {
        super(region);
    }

    public final void reset() {
    }
}
