package unnamed;

import su.draravex.j2me.NaviMap;

/**
 * Shows the search results in the search panel's list, or a message when nothing was found.
 */
final class SearchResultCallback implements ResultListener {
    private final SearchItem searchItem;

    SearchResultCallback(SearchItem searchItem) {
        this.searchItem = searchItem;
    }

    public final void onResults(RangeList[] results, byte status) {
        SearchPanel panel = searchItem.owner;
        if (status != 0) {
            Drawing.showOkDialog(panel, new String[] {"nothingFound"});
            return;
        }
        panel.list.setItems(SearchResultsList.buildItems(results));
        panel.setActive(panel.list);
        NaviMap.getScreen().show(panel);
    }
}
