/*
 * Contract of a screen on the ScreenCanvas: painting, key and pointer events, where a press
 * returns a boolean, plus reset and show/hide notifications.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface View extends Drawable {
    void draw(Graphics graphics);

    void onKeyPress(int keyCode, int action);

    void onKeyRelease(int keyCode, int action);

    void onPointerDrag(Point point);

    boolean onPointerPress(Point point);

    void onPointerRelease(Point point);

    void reset();

    void onShow();

    void onHide();
}
