/*
 * Query row at the top of the search panel. It draws the prompt and the cached query below the
 * soft-key strip and moves focus to the result list on right or down. Fire, or a release inside
 * its bounds, opens a native text box whose commands go to a TextBoxListener. search shows a
 * progress screen and starts a lookup using the viewport's position, zoom and screen size.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import su.draravex.j2me.NaviMap;

final class SearchBox extends Component {
    int height;
    final SearchPanel panel;

    SearchBox(SearchPanel panel) {
        this.panel = panel;
        // Height starts at two small-font lines, and setHeight always refuses a change, so it
        // stays at that value.
        height = getMinHeight();
    }

    public final void draw(Graphics graphics) {
        // The row is selected only while it is the panel's current component; selection changes
        // the background mask and the text colours.
        boolean selected = this.panel.current == this.panel.searchBox;
        paint(graphics, 0, SearchPanel.getSoftKeyHeight(), Graphics.LEFT, selected, true);
    }

    public final void paint(Graphics graphics, int x, int y, int align, boolean selected, boolean enabled) {
        Drawing.fillRectTiled(graphics, 0, y, NaviMap.getScreen().getWidth(), height, NaviMap.getImages().getImage("menuborder"), 15132390);
        if (selected) {
            Drawing.fillSelectorMask(graphics, x, y, NaviMap.getScreen().getWidth(), height);
        }

        String query = NaviMap.getSearchCache().getQuery();
        // offsetY places the text's bottom edge so one line sits vertically centred: with height
        // 2h, the bottom lands at 1.5h.
        int offsetY = (height + Drawing.smallFont.getHeight()) / 2;
        // Text is indented by half the width of the border image.
        int offsetX = NaviMap.getImages().getImage("menuborder").getWidth() / 2;
        int color = selected ? 0 : 5987163;
        graphics.setColor(color);
        graphics.setFont(Drawing.smallFont);
        graphics.drawString(Strings.translate("enterQuery"), offsetX, y + offsetY, Graphics.LEFT | Graphics.BOTTOM);
        if (query != null) {
            color = selected ? 36877 : 9145227;
            graphics.setColor(color);
            // The query starts right after the translated prompt and a space, in a separate
            // colour.
            graphics.drawString(query, offsetX + Drawing.smallFont.stringWidth(new StringBuffer().append(Strings.translate("enterQuery")).append(" ").toString()), y + offsetY, Graphics.LEFT | Graphics.BOTTOM);
        }

    }

    public final String getLabel() {
        return null;
    }

    public final int getHeight() {
        return height;
    }

    public final int getMinHeight() {
        return 2 * Drawing.smallFont.getHeight();
    }

    public final int getWidth() {
        String query = NaviMap.getSearchCache().getQuery();
        // Width covers the prompt, a space and the query, with a null query counted as empty.
        return Drawing.smallFont.stringWidth(new StringBuffer().append(Strings.translate("enterQuery")).append(" ").append(query == null ? "" : query).toString());
    }

    public final boolean setHeight(int key) {
        return false;
    }

    public final void onKeyPress(int keyCode, int action) {
        switch (action) {
            case Canvas.RIGHT:
            case Canvas.DOWN:
                // Focus moves to the list only when it has items; otherwise the key does nothing.
                if (this.panel.list.items.length > 0) {
                    this.panel.setActive(this.panel.list);
                    return;
                }
                break;
            case Canvas.FIRE:
                showSearchBox();
        }
    }

    public final boolean onPointerPress(Point point) {
        // A press only repaints; the text box opens on release.
        NaviMap.getScreen().repaint();
        return false;
    }

    public final void onPointerRelease(Point position) {
        int softKeyHeight = SearchPanel.getSoftKeyHeight();
        // Only a release strictly between the soft-key strip and the row's bottom edge opens the
        // text box; x is not checked.
        if (position.y > softKeyHeight && position.y < softKeyHeight + height) {
            showSearchBox();
        }
    }

    void showSearchBox() {
        // The text box is prefilled with the cached query and accepts at most 100 characters of
        // any kind.
        TextBox textBox = new TextBox(Strings.translate("search"), NaviMap.getSearchCache().getQuery(), 100, TextField.ANY);
        textBox.addCommand(new Command(Strings.translate("cancel"), Command.CANCEL, 1));
        textBox.addCommand(new Command(Strings.translate("find"), Command.OK, 1));
        textBox.setCommandListener(new TextBoxListener(this, textBox));
        NaviMap.getDisplay().setCurrent(textBox);
    }

    void search(String query) {
        // The same wrapper goes to both the progress screen and the search service, so once its
        // cancelled flag is set, later results are not passed on to the callback.
        CancellableResultListener cancellableListener = new CancellableResultListener(this.panel, new SearchResultCallback(this));
        NaviMap.getScreen().show(new SearchProgressScreen(this, "search", "cancel", "pleasewait", cancellableListener));
        MapViewport viewport = NaviMap.getMidlet().getMapViewport();
        // Map coordinates are converted through GeoUtils before being sent with the zoom and
        // screen size.
        SearchService.startSearch(query, cancellableListener, GeoUtils.xToMicro(viewport.getMapX()), GeoUtils.yToMicro(viewport.getMapY()), viewport.getZoom(), viewport.getScreenWidth(), viewport.getScreenHeight());
    }
}
