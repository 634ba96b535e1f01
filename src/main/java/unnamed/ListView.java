/*
 * Renders a PopupMenu's items as a vertical list. Pointer and key input becomes changes to the
 * menu's selectedIndex or calls to its listener's onAction. Hit testing and painting each derive
 * the first item's top from the menu's vertical alignment in the same way, so the two must stay in
 * step.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ListView extends MenuRenderer {

    protected ListView(PopupMenu menu) {
        super(menu);
    }

    /**
     * Acts on the item under the pointer at release, but only if that item is selectable; press
     * and drag only move the selection.
     */
    public final void onPointerRelease(Point point) {
        int idx;
        if ((idx = this.indexAt(point)) >= 0 && PopupMenu.isItemSelectableFor(this.menu, idx)) {
            this.menu.listener.onAction(idx);
        }
    }

    public final void onPointerDrag(Point point) {
        this.onPointerPress(point);
    }

    /**
     * Returns the index of the item whose vertical band contains point.y, or -1; x is not checked.
     * VCENTER centres the list between title and bar, BOTTOM puts it just above the bar, and any
     * other alignment puts it just below the title.
     */
    private int indexAt(Point point) {
        int titleHeight = this.menu.getTitleHeight();
        int barHeight = this.menu.getBarHeight();
        int y = this.menu.top;
        if (this.menu.verticalAlign == Graphics.VCENTER) {
            y += (this.menu.height + titleHeight - barHeight - PopupMenu.sumItemHeightsFor(this.menu, this.menu.items.length - 1)) / 2;
        } else if (this.menu.verticalAlign == Graphics.BOTTOM) {
            y += this.menu.height - barHeight - PopupMenu.sumItemHeightsFor(this.menu, this.menu.items.length - 1);
        } else {
            y += titleHeight;
        }

        for (int i = 0; i < this.menu.items.length; ++i) {
            if (point.y >= y && point.y < y + this.menu.items[i].getHeight()) {
                return i;
            }
            y += this.menu.items[i].getHeight();
        }

        return -1;
    }

    public final void onPointerPress(Point point) {
        int idx;
        if ((idx = this.indexAt(point)) >= 0 && PopupMenu.isItemSelectableFor(this.menu, idx)) {
            this.menu.selectedIndex = idx;
        }
    }

    /**
     * UP and LEFT step back and RIGHT and DOWN step forward, both wrapping around the list and
     * skipping unselectable items. With three items and item 0 selected, UP selects item 2. FIRE
     * passes the current index to the listener.
     */
    public final void onKeyPress(int keyCode, int action) {
        switch (action) {
            case Canvas.UP:
                /* fall through */
            case Canvas.LEFT:
                int newIndex = this.menu.selectedIndex;

                do {
                    if (--newIndex < 0) {
                        newIndex += this.menu.items.length;
                    }
                } while (!PopupMenu.isItemSelectableFor(this.menu, newIndex));
                this.menu.selectedIndex = newIndex;
                break;
            case Canvas.RIGHT:
                /* fall through */
            case Canvas.DOWN:
                newIndex = this.menu.selectedIndex;

                do {
                    ++newIndex;
                    newIndex %= this.menu.items.length;
                } while (!PopupMenu.isItemSelectableFor(this.menu, newIndex));
                this.menu.selectedIndex = newIndex;
                break;
            case Canvas.FIRE:
                this.menu.listener.onAction(this.menu.selectedIndex);
        }

    }

    public final void paint(Graphics graphics) {
        int titleHeight = this.menu.getTitleHeight();
        int barHeight = this.menu.getBarHeight();
        int y = this.menu.top;
        if (this.menu.verticalAlign == Graphics.VCENTER) {
            y += (this.menu.height + titleHeight - barHeight - PopupMenu.sumItemHeightsFor(this.menu, this.menu.items.length - 1)) / 2;
        } else if (this.menu.verticalAlign == Graphics.BOTTOM) {
            y += this.menu.height - barHeight - PopupMenu.sumItemHeightsFor(this.menu, this.menu.items.length - 1);
        } else {
            y += titleHeight;
        }

        // Items are centred on the menu unless horizontalAlign is LEFT or RIGHT, which place them
        // half the menuBorder width in from that edge.
        int cursorCenterX = this.menu.left + this.menu.width / 2;
        if (this.menu.horizontalAlign != Graphics.HCENTER) {
            int maxWidth = 0;

            for (int i = 0; i < this.menu.items.length; ++i) {
                maxWidth = Math.max(maxWidth, this.menu.items[i].getWidth());
            }

            if (this.menu.horizontalAlign == Graphics.LEFT) {
                cursorCenterX = this.menu.left + this.menu.menuBorder.getWidth() / 2;
            } else if (this.menu.horizontalAlign == Graphics.RIGHT) {
                cursorCenterX = this.menu.left + this.menu.width - this.menu.menuBorder.getWidth() / 2;
            }
        }

        this.paintItems(graphics, cursorCenterX, y, titleHeight, barHeight);
    }

    /**
     * Shares the height left over after title, bar and items equally among the items, capped at
     * one and a half times softImage's height; nothing changes when the items do not fit. With 30
     * pixels free, three items and a 16-pixel softImage, each item gains 10 up to a cap of 24, so
     * a 20-pixel item becomes 24. TextItem.setHeight ignores heights below its minimum.
     */
    public void reset() {
        int titleHeight = this.menu.getTitleHeight();
        int barHeight = this.menu.getBarHeight();
        int maxItemHeight = 3 * this.menu.softImage.getHeight() / 2;
        // Spread the free vertical space over the items, capped at maxItemHeight each
        if (this.menu.height - titleHeight - barHeight >= PopupMenu.sumItemHeightsFor(this.menu, this.menu.items.length - 1)) {
            int extraHeight = (this.menu.height - titleHeight - barHeight - PopupMenu.sumItemHeightsFor(this.menu, this.menu.items.length - 1)) / this.menu.items.length;

            for (int i = 0; i < this.menu.items.length; ++i) {
                if (this.menu.items[i].getHeight() + extraHeight < maxItemHeight) {
                    this.menu.items[i].setHeight(this.menu.items[i].getHeight() + extraHeight);
                } else {
                    this.menu.items[i].setHeight(maxItemHeight);
                }
            }

        }
    }
}
