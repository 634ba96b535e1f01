/*
 * Paints a light grey splash with the app name and a translated wait message. While shown, a timer
 * ticks every 100 ms until the midlet has built its map, then the map is shown in its place.
 * Hiding the splash cancels the timer.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

/** The splash screen; it hands the screen to the map once the midlet has created it. */
public final class SplashScreen implements View {
    private Timer timer;

    public final void draw(Graphics g) {
        int w = NaviMap.getScreen().getWidth();
        int h = NaviMap.getScreen().getHeight();
        g.setColor(0xE6E6E6);
        g.fillRect(0, 0, w, h);
        g.setColor(0x505050);
        g.setFont(Drawing.largeFont);
        g.drawString("NaviMap", w / 2, h / 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.setFont(Drawing.smallFont);
        g.drawString(Strings.translate("pleasewait"), w / 2, h / 2 + Drawing.smallFont.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Until getMap returns non-null nothing happens, so the splash stays up and the next tick
     * tries again.
     */
    final void refresh() {
        MapCanvas map = NaviMap.getMidlet().getMap();
        if (map != null) {
            NaviMap.getScreen().show(map);
        }
    }

    public final void onShow() {
        // A new Timer is made on each show, because a Timer that has been cancelled cannot
        // schedule tasks again.
        timer = new Timer();
        timer.schedule(new RefreshTask(this), 100L, 100L);
    }

    public final void onHide() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public final void onKeyPress(int keyCode, int action) {
    }

    public final void onKeyRelease(int keyCode, int action) {
    }

    public final void onPointerDrag(Point point) {
    }

    public final boolean onPointerPress(Point point) {
        return false;
    }

    public final void onPointerRelease(Point point) {
    }

    public final void reset() {
    }
}
