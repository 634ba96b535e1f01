package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

/**
 * SearchResultsList: popup list showing search results followed by the
 * search history.
 */
final class SearchResultsList extends PopupMenu {
    private final SearchPanel owner;

    /**
     * Initialize list with default parameters
     */
    public SearchResultsList(SearchPanel screen, View owner, String title, int itemStyle, int w1, int h1, int menuStyle) {
        super(owner, title, 0, w1, h1, menuStyle, 8, 16);
        this.owner = screen;
        setItems(buildItems((RangeList[]) null));
        setListener(new SearchResultSelector(this, screen, owner));
        selectedIndex = -1;
    }

    /**
     * Handle key presses
     */
    public final void onKeyPress(int keyCode, int action) {
        switch (action) {
            case 1:
            case 2:
                switch (selectedIndex) {
                    case 1:
                        owner.focusSearchBox(owner.searchBox);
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
        if (items.length > 1) {
            selectedIndex = 1;
        }
    }

    /**
     * Reposition the list at the left edge and lay out its items again.
     */
    public final void setBounds(int w, int h, int w1, int h1) {
        width = w1;
        height = h1;
        left = 0;
        top = h;
        setItems(items);
    }

    /**
     * Render the softkeys: "select" while this list is the current one, "find" otherwise.
     */
    protected final void paintButtons(Graphics graphics) {
        if (owner.current == this) {
            super.paintSoftKeys(graphics, "select", "back", owner.pressedPoint);
        } else {
            super.paintSoftKeys(graphics, "find", "back", owner.pressedPoint);
        }
    }

    /**
     * Builds a list of (search-) components from the specified result array, and adds a search
     * history (if needed). 
     */
    static Component[] buildItems(RangeList[] rangeList) {
        String[] histList = NaviMap.getSearchCache().getHistory();

        int itemCount = histList == null ? 0 : histList.length + 1;
        int histoff = 0;
        if (rangeList != null) {
            itemCount += rangeList.length + 1;
            histoff += rangeList.length + 1;
        }

        Component[] ret = new Component[itemCount];
        // convert results into search result items
        TitledItem[] resultList = null;
        if (rangeList != null) {
            resultList = new TitledItem[rangeList.length];
            for (int r = 0; r < rangeList.length; r++) {
                resultList[r] = new TitledItem(rangeList[r]);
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
                ret[histoff + h + 1] = new TitledItem(new RangeList(histList[h]));
            }
        }
        return ret;
    }
}
