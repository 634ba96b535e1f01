package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

/**
 * SearchResultsList: popup list showing search results followed by the
 * search history.
 */
final class SearchResultsList extends PopupMenu {
    private final SearchPanel panel;

    /**
     * Initialize list with default parameters
     */
    public SearchResultsList(SearchPanel panel, View parent, String title, int x, int y, int width, int height) {
        // The list is always anchored at the left edge, as in setBounds, and right-aligned.
        super(parent, title, 0, y, width, height, Graphics.RIGHT, Graphics.TOP);
        this.panel = panel;
        // With no results the list holds only the history.
        setItems(buildItems((SearchResult[]) null));
        setListener(new SearchResultSelector(this, panel, parent));
        // -1 marks no selection until onShow.
        selectedIndex = -1;
    }

    /**
     * Handle key presses
     */
    public final void onKeyPress(int keyCode, int action) {
        switch (action) {
            case Canvas.UP:
            case Canvas.LEFT:
                switch (selectedIndex) {
                    // Index 0 is a header, so moving up from the first entry hands focus back to
                    // the search box.
                    case 1:
                        panel.focusSearchBox(panel.searchBox);
                        return;
                    default:
                        super.onKeyPress(keyCode, action);
                        break;
                }
                return;
            default:
                super.onKeyPress(keyCode, action);
                break;
        }
    }

    /**
     * Reset index to an invalid value on list hide
     */
    public final void onHide() {
        selectedIndex = -1;
    }

    /**
     * Select the first entry after the header on show
     */
    public final void onShow() {
        // With zero items or only a header, the selection stays -1.
        if (items.length > 1) {
            selectedIndex = 1;
        }
    }

    /**
     * Reposition the list at the left edge and lay out its items again.
     */
    public final void setBounds(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        left = 0;
        top = y;
        // Setting the same items again lays them out for the new size.
        setItems(items);
    }

    /**
     * Render the softkeys: "select" while this list is the current one, "find" otherwise.
     */
    protected final void paintButtons(Graphics graphics) {
        if (panel.current == this) {
            super.paintSoftKeys(graphics, "select", "back", panel.pressedPoint);
        } else {
            super.paintSoftKeys(graphics, "find", "back", panel.pressedPoint);
        }
    }

    /**
     * Builds a list of (search-) components from the specified result array, and adds a search
     * history (if needed). 
     */
    static Component[] buildItems(SearchResult[] results) {
        String[] histList = NaviMap.getSearchCache().getHistory();

        // Each non-null group gets a header slot. E.g. 3 results and 2 history entries: header at
        // 0, results at 1-3, history header at 4, history at 5-6, 7 items in all. Both null gives
        // an empty array.
        int itemCount = histList == null ? 0 : histList.length + 1;
        int histoff = 0;
        if (results != null) {
            itemCount += results.length + 1;
            histoff += results.length + 1;
        }

        Component[] ret = new Component[itemCount];
        // convert results into search result items
        SearchResultItem[] resultList = null;
        if (results != null) {
            resultList = new SearchResultItem[results.length];
            for (int r = 0; r < results.length; r++) {
                resultList[r] = new SearchResultItem(results[r]);
            }
        }
        // add separators before
        if (resultList != null) {
            ret[0] = SearchPanel.newTitleItem("searchResults");
            System.arraycopy(resultList, 0, ret, 1, resultList.length);
        }
        // ..and next, searchhistory items
        if (histList != null) {
            ret[histoff] = SearchPanel.newTitleItem("previousSearch");
            for (int h = 0; h < histList.length; h++) {
                ret[histoff + h + 1] = new SearchResultItem(new SearchResult(histList[h]));
            }
        }
        return ret;
    }
}
