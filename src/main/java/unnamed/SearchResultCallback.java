package unnamed;

import su.draravex.j2me.NaviMap;

/**
 * Shows the search results in the search panel's list, or a message when nothing was found.
 */
final class SearchResultCallback implements ResultListener {
    private final SearchBox searchItem;

    SearchResultCallback(SearchBox searchItem) {
        this.searchItem = searchItem;
    }

    public final void onResults(SearchResult[] results, byte status) {
        SearchPanel panel = searchItem.panel;
        // Any non-zero status shows "nothingFound" as a dialog, and the list keeps its earlier
        // items.
        if (status != 0) {
            Drawing.showOkDialog(panel, new String[] {"nothingFound"});
            return;
        }
        // The list gets its items and focus before the panel is shown, so the first paint already
        // has the results.
        panel.list.setItems(SearchResultsList.buildItems(results));
        panel.setActive(panel.list);
        NaviMap.getScreen().show(panel);
    }
}
