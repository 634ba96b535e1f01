package unnamed;

import su.draravex.j2me.NaviMap;

/**
 * "Please wait" screen shown while a search runs; its soft key cancels the search.
 */
final class SearchProgressScreen extends WaitScreen {
    private final SearchBox searchItem;
    private final CancellableResultListener listener;

    SearchProgressScreen(SearchBox searchItem, String title, String softKey, String text, CancellableResultListener listener) {
        super(title, softKey, text);
        this.searchItem = searchItem;
        this.listener = listener;
    }

    /**
     * Marks the shared listener cancelled, then returns to the search panel rather than the map.
     */
    public final void onDismiss() {
        listener.cancelled = true;
        NaviMap.getScreen().show(searchItem.panel);
    }
}
