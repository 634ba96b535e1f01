/*
 * The results list sits directly under the title bar and the query box and fills the rest of the
 * screen; focus starts on the box. Pointer gestures are routed by where the press landed, so a
 * drag or release goes to the part where it began.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

/**
 * The search screen: a title bar, the query box (SearchBox) and below it the list of results and
 * search history (SearchResultsList) with the soft keys. Keys go to the part that has the focus
 * (current); "back" returns to the map.
 */
final class SearchPanel implements View {
    private final MapCanvas map;
    final SearchBox searchBox;
    final SearchResultsList list;
    View current;
    /**
     * Point of the current press, or null when no press is under way.
     */
    Point pressedPoint;

    SearchPanel(MapCanvas map) {
        this.map = map;
        this.searchBox = new SearchBox(this);
        // The title bar is as tall as the soft-key image: e.g. a 20-px bar and a 30-px box put the
        // list at y = 50.
        int top = getSoftKeyHeight() + searchBox.height;
        this.list = new SearchResultsList(this, map, "", 0, top, NaviMap.getScreen().getWidth(), NaviMap.getScreen().getHeight() - top);
        this.current = searchBox;
    }

    static int getSoftKeyHeight() {
        return NaviMap.getImages().getImage("soft").getHeight();
    }

    /** A section header of the results list: a label that cannot be selected. */
    static Component newTitleItem(String title) {
        return new MenuItem(title) {
            public final boolean isSelectable() {
                return false;
            }
        };
    }

    /**
     * Gives the list focus and tells it that it is shown.
     */
    void setActive(SearchResultsList resultsList) {
        current = resultsList;
        resultsList.onShow();
        NaviMap.getScreen().repaint();
    }

    /**
     * Returns focus to the box and tells the list that it is hidden.
     */
    void focusSearchBox(SearchBox box) {
        current = box;
        list.onHide();
        NaviMap.getScreen().repaint();
    }

    public final void draw(Graphics g) {
        int width = NaviMap.getScreen().getWidth();
        Drawing.fillRectTiled(g, 0, 0, width, getSoftKeyHeight(), NaviMap.getImages().getImage("menuborderb"), 5263440);
        g.setFont(Drawing.smallFont);
        g.setColor(16777215);
        // A bottom anchor at (bar + font) / 2 centres the text: a 20-px bar and a 12-px font put
        // its bottom at 16 and its top at 4.
        g.drawString(Strings.translate("search"), width / 2, (getSoftKeyHeight() + Drawing.smallFont.getHeight()) / 2, Graphics.HCENTER | Graphics.BOTTOM);
        searchBox.draw(g);
        list.draw(g);
    }

    public final void onKeyPress(int keyCode, int action) {
        // While the box has focus, action Integer.MIN_VALUE calls showSearchBox, as a left
        // soft-key tap does, and Integer.MAX_VALUE returns to the map, as a right soft-key tap
        // does.
        if (current == searchBox && action == Integer.MIN_VALUE) {
            searchBox.showSearchBox();
        } else if (current == searchBox && action == Integer.MAX_VALUE) {
            NaviMap.getScreen().show(map);
        } else {
            // Every other key goes to whichever part has focus.
            current.onKeyPress(keyCode, action);
        }
        NaviMap.getScreen().repaint();
    }

    public final void onKeyRelease(int keyCode, int action) {
    }

    public final boolean onPointerPress(Point point) {
        pressedPoint = point;
        if (point.y >= list.top) {
            list.onPointerPress(point);
        } else {
            searchBox.onPointerPress(point);
        }
        NaviMap.getScreen().repaint();
        return true;
    }

    public final void onPointerDrag(Point point) {
        if (pressedPoint != null && pressedPoint.y >= list.top) {
            list.onPointerDrag(point);
        }
    }

    public final void onPointerRelease(Point point) {
        Point pressed = pressedPoint;
        pressedPoint = null;
        // A release with no recorded press is ignored.
        if (pressed == null) {
            return;
        }
        // Soft-key actions need both the press and the release inside the same soft key.
        if (current == searchBox && PopupMenu.isLeftSoftKey(pressed) && PopupMenu.isLeftSoftKey(point)) {
            searchBox.showSearchBox();
        } else if (current == searchBox && PopupMenu.isRightSoftKey(pressed) && PopupMenu.isRightSoftKey(point)) {
            NaviMap.getScreen().show(map);
        } else if (pressed.y >= list.top) {
            list.onPointerRelease(point);
        } else {
            searchBox.onPointerRelease(point);
        }
        NaviMap.getScreen().repaint();
    }

    /**
     * Recomputes the list bounds from the current screen size; onShow calls it each time the panel
     * appears.
     */
    public final void reset() {
        int top = getSoftKeyHeight() + searchBox.height;
        list.setBounds(0, top, NaviMap.getScreen().getWidth(), NaviMap.getScreen().getHeight() - top);
    }

    public final void onShow() {
        reset();
    }

    public final void onHide() {
    }
}
