package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Vertically scrolling menu renderer with a scrollbar.
 */
public final class ListScroller extends MenuRenderer {
    /**
     * View's current offset. Updated by the arrow key, releases as well
     */
    private int offset;

    /**
     * Offset when drag sequence starts
     */
    private int dragStart;

    public ListScroller(PopupMenu menu) {
        super(menu);
        // center list offset so that the selected item is in the middle of the screen
        offset = 0;
        // Offset is never positive. The first bound puts the selected item at mid-height, and the
        // second keeps the list bottom from rising above the bar. E.g. height 200, top 0, title
        // 20, bar 20, ten items of 20, selection 6: max(min(100-20-120,0), min(200-20-200,0)) =
        // max(-40,-20) = -20.
        offset = Math.max(Math.min(menu.height / 2 - menu.top - menu.getTitleHeight() - PopupMenu.sumItemHeightsFor(menu, menu.selectedIndex - 1), 0),
            Math.min(menu.height - menu.getBarHeight() - PopupMenu.sumItemHeightsFor(menu, menu.items.length - 1), 0));
    }

    /**
     * Select list item and notify listener
     */
    public final void onPointerRelease(Point tapPoint) {
        // Taps on the title or the softkey bar are ignored.
        if (tapPoint.y <= menu.top + menu.getTitleHeight() || tapPoint.y >= menu.top + menu.height - menu.getBarHeight()) {
            return;
        }
        int idx;
        // A release on no item or on a non-selectable item does nothing. With a 40-pixel item,
        // moving 10 pixels or more since the press cancels the tap.
        if ((idx = itemAtPointer(tapPoint)) < 0 || !PopupMenu.isItemSelectableFor(menu, idx) ||
            // do not select an item when drag distance reaches a quarter of item's height
            Math.abs(offset - dragStart) >= menu.items[idx].getHeight() / 4) {
            return;
        }
        menu.listener.onAction(idx);
    }

    /**
     * Converts pointer position to item index that point refers to
     * @return item index, -1 if no item selected
     */
    private int itemAtPointer(Point point) {
        // Screen y is converted to list coordinates. Offset is zero or negative, so subtracting it
        // adds the scrolled-away height.
        int totalHeight = point.y - menu.top - menu.getTitleHeight() - offset;
        int size = 0;
        for (int idx = 0; idx < menu.items.length; idx++) {
            if (totalHeight >= size && totalHeight < size + menu.items[idx].getHeight()) {
                return idx;
            }
            size += menu.items[idx].getHeight();
        }
        return -1;
    }

    /**
     * Update list item selection, if any, and scroll
     */
    public final void onPointerDrag(Point point) {
        // outside the item area nothing happens
        if (point.y <= menu.top + menu.getTitleHeight() ||
            point.y >= menu.top + menu.height - menu.getBarHeight()) {
            return;
        }
        int dragDistance; // distance from the pressed point
        // Dragging down scrolls towards the top, clamped at 0. Dragging up is clamped so the end
        // of the list stays on screen. A zero distance leaves offset unchanged.
        if ((dragDistance = point.y - menu.pressedPoint.y) > 0) {
            offset = Math.min(0, dragDistance + dragStart);
        } else if (dragDistance < 0) {
            int totalHeight = PopupMenu.sumItemHeightsFor(menu, menu.items.length - 1);
            int totalHeightMinusCommands = totalHeight;

            if (dragDistance + dragStart < menu.height - menu.getBarHeight() - totalHeightMinusCommands) {
                offset = menu.height - menu.getBarHeight() - menu.getTitleHeight() - totalHeightMinusCommands;
            } else {
                offset = dragDistance + dragStart;
            }
        }
        int idx;
        // select the item under the pointer if it is fully visible
        if ((idx = itemAtPointer(point)) >= 0 && PopupMenu.isItemSelectableFor(menu, idx)) {
            // upperBound is the item's bottom edge on screen. The selection moves only when the
            // whole item lies between title and bar.
            int upperBound = menu.top + menu.getTitleHeight() + offset + PopupMenu.sumItemHeightsFor(menu, idx);
            if (upperBound <= menu.top + menu.height - menu.getBarHeight() &&
                upperBound - menu.items[idx].getHeight() >= menu.top + menu.getTitleHeight()) {
                menu.selectedIndex = idx;
            }
        }
    }

    /**
     * Select first item that point refers to
     */
    public final void onPointerPress(Point point) {
        if (point.y <= menu.top + menu.getTitleHeight() ||
            point.y >= menu.top + menu.height - menu.getBarHeight()) {
            return;
        }
        // Drag distances are measured from the press point and added to this offset.
        dragStart = offset;
        int idx;
        // select the item under the pointer
        if ((idx = itemAtPointer(point)) >= 0 && PopupMenu.isItemSelectableFor(menu, idx)) {
            menu.selectedIndex = idx;
        }
    }

    /**
     * Handle key press. Update offset when keyboard focus is on a component outside view's bounds
     */
    public final void onKeyPress(int keyCode, int action) {
        switch(action) {
        case Canvas.UP: {
            int i = menu.selectedIndex;
            do {
                // Step up. At index 0 or below, a non-selectable item reverts to the current
                // selection, so the loop ends there.
                if (--i <= 0 && !PopupMenu.isItemSelectableFor(menu, i)) {
                    i = menu.selectedIndex;
                }
            }
            while (!PopupMenu.isItemSelectableFor(menu, i));
            menu.selectedIndex = i;
            int j = menu.selectedIndex;
            // j ends on the topmost of the non-selectable items directly above the selection, such
            // as headers.
            for (int k = menu.selectedIndex - 1; k >= 0 && !PopupMenu.isItemSelectableFor(menu, k); k--) {
                j = k;
            }
            // keep the non-selectable items above the selection visible
            int distance = PopupMenu.sumItemHeightsFor(menu, j - 1);
            // Scroll only when the top of item j is above the view.
            if (offset + distance >= 0) {
                break;
            }
            offset = -distance;
            break;
        }
        case Canvas.RIGHT: {
            int j = menu.selectedIndex;
            int upperBound;
            // Page down: advance to the first selectable item whose bottom reaches the bar line.
            // At the last item stop, keeping the current selection if that item is not selectable.
            do {
                j++;
                if (j >= menu.items.length - 1) {
                    if (!PopupMenu.isItemSelectableFor(menu, j)) {
                        j = menu.selectedIndex;
                    }
                    break;
                }
                upperBound = menu.getTitleHeight() + offset +
                    PopupMenu.sumItemHeightsFor(menu, j);
            }
            while (!PopupMenu.isItemSelectableFor(menu, j) ||
                upperBound < menu.height - menu.getBarHeight());
            if (menu.selectedIndex != j) {
                menu.selectedIndex = j;
                // Put the new selection at the top of the view, unless that would scroll past the
                // end of the list.
                offset = Math.max(menu.height - menu.getBarHeight() - menu.getTitleHeight() -
                    PopupMenu.sumItemHeightsFor(menu, menu.items.length - 1),
                    -PopupMenu.sumItemHeightsFor(menu, menu.selectedIndex - 1));
            }
            break;
        }
        case Canvas.LEFT: {
            // scroll back by one screen
            int j = menu.selectedIndex;
            // Page up: move j back while the top of item j is below the view top, also stepping
            // over non-selectable items above it.
            while (j > 0 && offset + PopupMenu.sumItemHeightsFor(menu, j - 1) > 0) {
                j--;
                while (j > 0 && !menu.items[j - 1].isSelectable()) {
                    j--;
                }
            }
            // reached the top of the list
            if (j == 0) {
                // Scroll fully up and let UP move the selection by one item.
                offset = 0;
                onKeyPress(keyCode, Canvas.UP);
                return;
            }
            // anchor item j at the bottom
            offset = Math.min(0, menu.height - menu.getBarHeight() - menu.getTitleHeight() -
                PopupMenu.sumItemHeightsFor(menu, j));
            int i = menu.selectedIndex;
            int k = i;
            // Walk up from the selection while item i's bottom is below the bar. k keeps the last
            // selectable item seen, so the selection becomes the lowest selectable item that fits,
            // or stays if none does.
            while (i > 0 && offset + PopupMenu.sumItemHeightsFor(menu, i) >
                menu.height - menu.getBarHeight() - menu.getTitleHeight()) {
                i--;
                if (menu.items[i].isSelectable()) {
                    k = i;
                }
            }
            // set it as current selection
            menu.selectedIndex = k;
            break;
        }
        case Canvas.DOWN: {
            int j = menu.selectedIndex;
            do {
                j++;
                // At the last item, a non-selectable item reverts to the current selection, which
                // ends the loop.
                if (j >= menu.items.length - 1 && !PopupMenu.isItemSelectableFor(menu, j)) {
                    j = menu.selectedIndex;
                }
            }
            while (!PopupMenu.isItemSelectableFor(menu, j));
            menu.selectedIndex = j;
            // scroll so that the selection is fully visible
            if (menu.getTitleHeight() + offset + PopupMenu.sumItemHeightsFor(menu, menu.selectedIndex) >
                menu.height - menu.getBarHeight()) {
                offset = menu.height - menu.getBarHeight() - menu.getTitleHeight() -
                    PopupMenu.sumItemHeightsFor(menu, menu.selectedIndex);
            }
            break;
        }
        case Canvas.FIRE: {
            // Falls through to default, which only breaks.
            menu.listener.onAction(menu.selectedIndex);
        }
        default:
            break;
        }
    }

    /**
     * Render the items at the current offset and the scrollbar
     */
    public final void paint(Graphics g) {
        int titleHeight = menu.getTitleHeight();
        int barHeight = menu.getBarHeight();
        int currentY = menu.top + titleHeight + offset;
        int currentX = menu.left + menu.width / 2;
        // LEFT and RIGHT anchor x half the border width inside the menu edge. HCENTER keeps the
        // centre.
        if (menu.horizontalAlign != Graphics.HCENTER) {
            int maxWidth = 0;
            for (int k = 0; k < menu.items.length; k++) {
                maxWidth = Math.max(maxWidth, menu.items[k].getWidth());
            }
            if (menu.horizontalAlign == Graphics.LEFT) {
                currentX = menu.left + menu.menuBorder.getWidth() / 2;
            } else if (menu.horizontalAlign == Graphics.RIGHT) {
                currentX = (menu.left + menu.width) - menu.menuBorder.getWidth() / 2;
            }
        }
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        // Clip to the area between title and bar so scrolled items never paint over them. The old
        // clip is restored at the end.
        g.setClip(menu.left, menu.top + titleHeight, menu.width, menu.height - barHeight - titleHeight);
        paintItems(g, currentX, currentY, titleHeight, barHeight);
        // render scrollbar
        int shadowSize = 5;
        int scrollbarHeight;
        // Thumb height is track height times visible height over total list height. E.g. track
        // 150, visible 160, total 320 gives 75.
        int scrollerHeight = (scrollbarHeight = menu.height - barHeight - titleHeight - shadowSize * 2) *
            (menu.height - titleHeight - barHeight) /
            (PopupMenu.sumItemHeightsFor(menu, menu.items.length - 1));
        // offset runs from 0 down to visible minus total, so the ratio runs from 0 to 1 over the
        // free track. E.g. offset -80, denominator -160: 75*-80/-160 = 37 after integer division.
        int scrollerY = ((scrollbarHeight - scrollerHeight) * offset) /
            (menu.height - menu.getBarHeight() - menu.getTitleHeight() -
            PopupMenu.sumItemHeightsFor(menu, menu.items.length - 1));
        g.setColor(0x5b5b5b);
        g.drawRect(menu.left + menu.width - shadowSize - 1, menu.top + titleHeight +
            shadowSize + 1, shadowSize, scrollbarHeight);
        g.drawRect(menu.left + menu.width - shadowSize - 1, menu.top + titleHeight +
            shadowSize + 1 + scrollerY, shadowSize, scrollerHeight);
        g.setColor(0x8B8B8B);
        g.fillRect(menu.left + menu.width - shadowSize - 1 + 1, menu.top + titleHeight +
            shadowSize + 1 + scrollerY + 1, shadowSize - 1, scrollerHeight - 1);
        // restore clip rectangle
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Pass one and a half softkey image heights to every item
     */
    public final void reset() {
        // E.g. a 16-pixel softkey image gives 24-pixel items. Integer division rounds down.
        int itemHeight = 3 * menu.softImage.getHeight() / 2;
        for (int index = 0; index < menu.items.length; index++) {
            menu.items[index].setHeight(itemHeight);
        }
    }
}
