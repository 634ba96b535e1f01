package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component implements ProgressView {
    public void onPointerRelease(Point point) {}
    public final void onDrag(Point point) {}
    public void onPress(int x, int y) {}
    public final void onRelease(int x, int y) {}
    public boolean onTap(Point point) { return false; }

    public abstract boolean acceptsKey(int keyCode);

    public abstract int getCursorOffset();
    public abstract int getHeight();
    public abstract String getLabel();
    public abstract int getWidth2();

    public boolean isSelectable() { return true; }

    public final void onHide() {}
    public final void onShow() {}
    public final void reset() {}

    public void draw(Graphics graphics) {}
    public abstract void paint(Graphics graphics, int x, int y, int width, boolean selected, boolean highlighted);
}
