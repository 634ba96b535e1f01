/*
 * Routes painting, visibility changes, key presses and pointer events from one full-screen canvas
 * to whichever View is current. show swaps the View and calls onHide on the old one. It calls
 * onShow and forces an immediate repaint only when this canvas is on display; otherwise showNotify
 * calls onShow later. The event handlers expect show to have set a View before the canvas receives
 * events.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

public final class ScreenCanvas extends Canvas
{
    /**
     * Read once when the class loads, so getGameAction compares against fixed codes.
     */
    private static int leftSoftKeyCode = NaviMap.leftSoftKey();
    private static int rightSoftKeyCode = NaviMap.rightSoftKey();
    private View currentScreen;

    public ScreenCanvas() {
        this.setFullScreenMode(true);
    }

    // Soft keys are reported as special game actions so screens can tell them apart
    public final int getGameAction(final int keyCode) {
        if (keyCode == ScreenCanvas.leftSoftKeyCode) {
            return Integer.MIN_VALUE;
        }
        if (keyCode == ScreenCanvas.rightSoftKeyCode) {
            return Integer.MAX_VALUE;
        }
        // super.getGameAction throws IllegalArgumentException for an invalid key code; such keys
        // map to 0, which MIDP uses for no game action.
        try {
            return super.getGameAction(keyCode);
        }
        catch (IllegalArgumentException ignored) {
            return 0;
        }
    }

    public final void show(final View screen) {
        if (screen == null) {
            throw new IllegalArgumentException();
        }
        // Showing the View that is already current does nothing, so it gets no extra onHide and
        // onShow pair.
        if (this.currentScreen != screen) {
            final View previousScreen = this.currentScreen;
            this.currentScreen = screen;
            if (previousScreen != null) {
                previousScreen.onHide();
            }
            // When another Displayable is on screen, onShow waits until showNotify runs as this
            // canvas appears.
            if (NaviMap.getDisplay().getCurrent() == this) {
                this.setFullScreenMode(true);
                this.currentScreen.onShow();
                this.repaint();
                // Blocks until paint has drawn the new View, so the old one is never drawn again
                // after the switch.
                this.serviceRepaints();
            }
        }
    }

    protected final void paint(final Graphics graphics) {
        currentScreen.draw(graphics);
    }

    protected final void hideNotify() {
        currentScreen.onHide();
    }

    protected final void showNotify() {
        this.setFullScreenMode(true);
        currentScreen.onShow();
    }

    protected final void keyPressed(final int keyCode) {
        currentScreen.onKeyPress(keyCode, this.getGameAction(keyCode));
    }

    protected final void keyReleased(final int keyCode) {
        currentScreen.onKeyRelease(keyCode, this.getGameAction(keyCode));
    }

    protected final void keyRepeated(final int keyCode) {
        this.getGameAction(keyCode);
    }

    protected final void pointerDragged(final int pointerX, final int pointerY) {
        currentScreen.onPointerDrag(new Point(pointerX, pointerY));
    }

    protected final void pointerPressed(final int pointerX, final int pointerY) {
        currentScreen.onPointerPress(new Point(pointerX, pointerY));
    }

    protected final void pointerReleased(final int pointerX, final int pointerY) {
        currentScreen.onPointerRelease(new Point(pointerX, pointerY));
    }

    protected final void sizeChanged(final int width, final int height)
    {
        // Null check needed because sizeChanged can arrive before the first show.
        if (this.currentScreen != null) {
            this.currentScreen.reset();
        }
    }

    public final int getHeight() {
        // Full-screen mode is reapplied before measuring so the size includes the area a title or
        // soft-key bar would take.
        this.setFullScreenMode(true);
        return super.getHeight();
    }

    public final int getWidth() {
        this.setFullScreenMode(true);
        return super.getWidth();
    }
}
