package unnamed;

import su.draravex.j2me.NaviMap;

/**
 * SearchResultSelector: handles search results selection and saves 
 * current query to the cache. 
 */
public class SearchResultSelector implements ActionListener {
    private View screen;
    private SearchResultsList resultsList;

    SearchResultSelector(SearchResultsList resultsList, SearchPanel panel, View screen) {
        this.resultsList = resultsList;
        this.screen = screen;
    }

    public final void onAction(int selectedIndex) {
        // The item at selectedIndex must be a SearchResultItem, or the cast throws.
        SearchResult range = ((SearchResultItem) (resultsList.items[selectedIndex])).result;

        // add the query to the search cache's history
        SearchCache cache = NaviMap.getSearchCache();
        // The chosen result's raw data is recorded as a past query.
        cache.addHistory(range.rawData);

        // move the map to the location and dismiss the search screen
        NaviMap.getMidlet().getMap().setPoi(range);
        NaviMap.getMidlet().getMap().setView(range.zoom, range.x, range.y);
        NaviMap.getScreen().show(screen);
    }

    public SearchResultSelector() {
    }

    public static int parseErrorCode(String error) {
        // Expects one leading char, "err", one separator, the number and one trailing char, so
        // "[err:42]" gives 42. Anything else gives 0. A non-numeric number part throws
        // NumberFormatException.
        if (error.length() >= 6 && error.substring(1, 4).equals("err")) {
            return Integer.parseInt(error.substring(5, error.length() - 1));
        }
        return 0;
    }
}
