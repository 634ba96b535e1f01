/*
 * Abstract base for items shown in menus. It gives View's input and lifecycle callbacks empty
 * defaults, and several of these are final so subclasses cannot override them. Every item counts
 * as selectable unless a subclass overrides that, and size, label and painting are left to
 * subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component implements View {
    public void onPointerRelease(Point point) {}
    public final void onPointerDrag(Point point) {}
    public void onKeyPress(int keyCode, int action) {}
    public final void onKeyRelease(int keyCode, int action) {}
    public boolean onPointerPress(Point point) { return false; }

    public abstract boolean setHeight(int keyCode);

    public abstract int getWidth();
    public abstract int getMinHeight();
    public abstract String getLabel();
    public abstract int getHeight();

    public boolean isSelectable() { return true; }

    public final void onHide() {}
    public final void onShow() {}
    public final void reset() {}

    public void draw(Graphics graphics) {}
    public abstract void paint(Graphics graphics, int x, int y, int align, boolean selected, boolean enabled);
}
