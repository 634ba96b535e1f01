package unnamed;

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
    private final PopupMenu list;

    public ListScroller(PopupMenu list1) {
        super(list1);
        list = list1;
        // center list offset so that the selected item is in the middle of the screen
        offset = 0;
        offset = Math.max(Math.min(list1.height / 2 - list1.top - list1.getTitleHeight() - PopupMenu.sumItemHeightsFor(list1, list1.selectedIndex - 1), 0),
            Math.min(list1.height - list1.getBarHeight() - PopupMenu.sumItemHeightsFor(list1, list1.items.length - 1), 0));
    }

    /**
     * Select list item and notify listener
     */
    public final void onPointerRelease(Point tapPoint) {
        if (tapPoint.y <= list.top + list.getTitleHeight() || tapPoint.y >= list.top + list.height - list.getBarHeight()) {
            return;
        }
        int idx;
        if ((idx = itemAtPointer(tapPoint)) < 0 || !PopupMenu.isItemSelectableFor(list, idx) ||
            // do not select an item when drag distance reaches a quarter of item's height
            Math.abs(offset - dragStart) >= list.items[idx].getHeight() / 4) {
            return;
        }
        list.listener.onAction(idx);
    }

    /**
     * Converts pointer position to item index that point refers to
     * @return item index, -1 if no item selected
     */
    private int itemAtPointer(Point point) {
        int totalHeight = point.y - list.top - list.getTitleHeight() - offset;
        int size = 0;
        for (int idx = 0; idx < list.items.length; idx++) {
            if (totalHeight >= size && totalHeight < size + list.items[idx].getHeight()) {
                return idx;
            }
            size += list.items[idx].getHeight();
        }
        return -1;
    }

    /**
     * Update list item selection, if any, and scroll
     */
    public final void onPointerDrag(Point point) {
        // outside the item area nothing happens
        if (point.y <= list.top + list.getTitleHeight() ||
            point.y >= list.top + list.height - list.getBarHeight()) {
            return;
        }
        int dragDistance; // distance from the pressed point
        if ((dragDistance = point.y - list.pressedPoint.y) > 0) {
            offset = Math.min(0, dragDistance + dragStart);
        } else if (dragDistance < 0) {
            int totalHeight = PopupMenu.sumItemHeightsFor(list, list.items.length - 1);
            int totalHeightMinusCommands = totalHeight;

            if (dragDistance + dragStart < list.height - list.getBarHeight() - totalHeightMinusCommands) {
                offset = list.height - list.getBarHeight() - list.getTitleHeight() - totalHeightMinusCommands;
            } else {
                offset = dragDistance + dragStart;
            }
        }
        int idx;
        // select the item under the pointer if it is fully visible
        if ((idx = itemAtPointer(point)) >= 0 && PopupMenu.isItemSelectableFor(list, idx)) {
            int upperBound = list.top + list.getTitleHeight() + offset + PopupMenu.sumItemHeightsFor(list, idx);
            if (upperBound <= list.top + list.height - list.getBarHeight() &&
                upperBound - list.items[idx].getHeight() >= list.top + list.getTitleHeight()) {
                list.selectedIndex = idx;
            }
        }
    }

    /**
     * Select first item that point refers to
     */
    public final void onPointerPress(Point point) {
        if (point.y <= list.top + list.getTitleHeight() ||
            point.y >= list.top + list.height - list.getBarHeight()) {
            return;
        }
        dragStart = offset;
        int idx;
        // select the item under the pointer
        if ((idx = itemAtPointer(point)) >= 0 && PopupMenu.isItemSelectableFor(list, idx)) {
            list.selectedIndex = idx;
        }
    }

    /**
     * Handle key press. Update offset when keyboard focus is on a component outside view's bounds
     */
    public final void onKeyPress(int keyCode, int action) {
        switch(action) {
        case 1: {
            int i = list.selectedIndex;
            do {
                if (--i <= 0 && !PopupMenu.isItemSelectableFor(list, i)) {
                    i = list.selectedIndex;
                }
            }
            while (!PopupMenu.isItemSelectableFor(list, i));
            list.selectedIndex = i;
            int j = list.selectedIndex;
            for (int k = list.selectedIndex - 1; k >= 0 && !PopupMenu.isItemSelectableFor(list, k); k--) {
                j = k;
            }
            // keep the non-selectable items above the selection visible
            int distance = PopupMenu.sumItemHeightsFor(list, j - 1);
            if (offset + distance >= 0) {
                break;
            }
            offset = -distance;
            break;
        }
        case 5: {
            int j = list.selectedIndex;
            int upperBound;
            do {
                j++;
                if (j >= list.items.length - 1) {
                    if (!PopupMenu.isItemSelectableFor(list, j)) {
                        j = list.selectedIndex;
                    }
                    break;
                }
                upperBound = list.getTitleHeight() + offset +
                    PopupMenu.sumItemHeightsFor(list, j);
            }
            while (!PopupMenu.isItemSelectableFor(list, j) ||
                upperBound < list.height - list.getBarHeight());
            if (list.selectedIndex != j) {
                list.selectedIndex = j;
                offset = Math.max(list.height - list.getBarHeight() - list.getTitleHeight() -
                    PopupMenu.sumItemHeightsFor(list, list.items.length - 1),
                    -PopupMenu.sumItemHeightsFor(list, list.selectedIndex - 1));
            }
            break;
        }
        case 2: {
            // scroll back by one screen
            int j = list.selectedIndex;
            while (j > 0 && offset + PopupMenu.sumItemHeightsFor(list, j - 1) > 0) {
                j--;
                while (j > 0 && !list.items[j - 1].isSelectable()) {
                    j--;
                }
            }
            // reached the top of the list
            if (j == 0) {
                offset = 0;
                onKeyPress(keyCode, 1);
                return;
            }
            // anchor item j at the bottom
            offset = Math.min(0, list.height - list.getBarHeight() - list.getTitleHeight() -
                PopupMenu.sumItemHeightsFor(list, j));
            int i = list.selectedIndex;
            int k = i;
            while (i > 0 && offset + PopupMenu.sumItemHeightsFor(list, i) >
                list.height - list.getBarHeight() - list.getTitleHeight()) {
                i--;
                if (list.items[i].isSelectable()) {
                    k = i;
                }
            }
            // set it as current selection
            list.selectedIndex = k;
            break;
        }
        case 6: {
            int j = list.selectedIndex;
            do {
                j++;
                if (j >= list.items.length - 1 && !PopupMenu.isItemSelectableFor(list, j)) {
                    j = list.selectedIndex;
                }
            }
            while (!PopupMenu.isItemSelectableFor(list, j));
            list.selectedIndex = j;
            // scroll so that the selection is fully visible
            if (list.getTitleHeight() + offset + PopupMenu.sumItemHeightsFor(list, list.selectedIndex) >
                list.height - list.getBarHeight()) {
                offset = list.height - list.getBarHeight() - list.getTitleHeight() -
                    PopupMenu.sumItemHeightsFor(list, list.selectedIndex);
            }
            break;
        }
        case 8: {
            list.listener.onAction(list.selectedIndex);
        }
        default:
            break;
        }
    }

    /**
     * Render the items at the current offset and the scrollbar
     */
    public final void paint(Graphics g) {
        int titleHeight = list.getTitleHeight();
        int barHeight = list.getBarHeight();
        int currentY = list.top + titleHeight + offset;
        int currentX = list.left + list.width / 2;
        if (list.horizontalAlign != 1) {
            int m2 = 0;
            for (int k = 0; k < list.items.length; k++) {
                m2 = Math.max(m2, list.items[k].getWidth());
            }
            if (list.horizontalAlign == 4) {
                currentX = list.left + list.menuBorder.getWidth() / 2;
            } else if (list.horizontalAlign == 8) {
                currentX = (list.left + list.width) - list.menuBorder.getWidth() / 2;
            }
        }
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        g.setClip(list.left, list.top + titleHeight, list.width, list.height - barHeight - titleHeight);
        paintItems(g, currentX, currentY, titleHeight, barHeight);
        // render scrollbar
        Graphics g1 = g;
        ListScroller c = this;
        int titleHeight1 = c.list.getTitleHeight();
        int barHeight2 = c.list.getBarHeight();
        int shadowSize = 5;
        int scrollbarHeight;
        int scrollerHeight = (scrollbarHeight = c.list.height - barHeight2 - titleHeight1 - shadowSize * 2) *
            (c.list.height - titleHeight1 - barHeight2) /
            (PopupMenu.sumItemHeightsFor(c.list, c.list.items.length - 1));
        int scrollerY = ((scrollbarHeight - scrollerHeight) * c.offset) /
            (c.list.height - c.list.getBarHeight() - c.list.getTitleHeight() -
            PopupMenu.sumItemHeightsFor(c.list, c.list.items.length - 1));
        g1.setColor(0x5b5b5b);
        g1.drawRect(c.list.left + c.list.width - shadowSize - 1, c.list.top + titleHeight1 +
            shadowSize + 1, shadowSize, scrollbarHeight);
        g1.drawRect(c.list.left + c.list.width - shadowSize - 1, c.list.top + titleHeight1 +
            shadowSize + 1 + scrollerY, shadowSize, scrollerHeight);
        g1.setColor(0x8B8B8B);
        g1.fillRect(c.list.left + c.list.width - shadowSize - 1 + 1, c.list.top + titleHeight1 +
            shadowSize + 1 + scrollerY + 1, shadowSize - 1, scrollerHeight - 1);
        // restore clip rectangle
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Pass one and a half softkey image heights to every item
     */
    public final void reset() {
        int aAlpha = 3 * list.softImage.getHeight() / 2;
        for (int index = 0; index < list.items.length; index++) {
            list.items[index].setHeight(aAlpha);
        }
    }
}
