/*
 * Base for popup menu renderers: subclasses supply painting, key, pointer and reset handling,
 * while paintItems stacks the menu's items downward from a given top and draws only those inside
 * the visible band.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuRenderer {
    final PopupMenu menu;

    public abstract void paint(Graphics graphics);

    public abstract void onKeyPress(int keyCode, int action);

    public abstract void onPointerPress(Point point);

    public abstract void onPointerDrag(Point point);

    public abstract void onPointerRelease(Point point);

    public abstract void reset();

    protected MenuRenderer(PopupMenu menu) {
        this.menu = menu;
    }

    protected void paintItems(Graphics graphics, int x, int top, int clipStart, int bottomClip) {
        int currentY = top;

        for(int i = 0; i < menu.items.length; ++i) {
            // An item is drawn only if it overlaps the band from menu.top + clipStart to menu.top
            // + menu.height - bottomClip; skipped items still advance currentY, so scrolled
            // positions stay correct.
            if(currentY + menu.items[i].getHeight() >= menu.top + clipStart
                    && currentY <= menu.top + menu.height - bottomClip) {
                // The first item gets no separator above it unless the list is scrolled, that is
                // clipStart > 0.
                if(i > 0 || clipStart > 0) {
                    Drawing.drawSeparator(graphics, menu.left, menu.width, currentY);
                }

                if(i == menu.selectedIndex) {
                    // The unscrolled first item gets a full-height selector; every other item's
                    // selector starts 2 pixels lower, so the separator above it stays visible.
                    if(i == 0 && clipStart == 0) {
                        Drawing.fillSelectorMask(graphics, menu.left, currentY, menu.width, menu.items[i].getHeight());
                    } else {
                        Drawing.fillSelectorMask(graphics, menu.left, currentY + 2, menu.width, menu.items[i].getHeight() - 2);
                    }
                }

                menu.items[i].paint(graphics, x, currentY, menu.horizontalAlign, i == menu.selectedIndex, PopupMenu.isItemSelectableFor(menu, i));
            }

            currentY += menu.items[i].getHeight();
        }

        // With a bottom clip, a separator is also drawn at the bottom edge of the last item.
        if(bottomClip > 0) {
            Drawing.drawSeparator(graphics, menu.left, menu.width, currentY);
        }

    }
}
