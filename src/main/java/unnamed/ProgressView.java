package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ProgressView extends Drawable {
    void draw(Graphics graphics);

    void onPress(int keyCode, int action);

    void onRelease(int keyCode, int action);

    void onDrag(Point point);

    boolean onTap(Point point);

    void onPointerRelease(Point point);

    void reset();

    void onShow();

    void onHide();
}
