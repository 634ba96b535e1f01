/*
 * Draws a black plus sign centred on the map canvas, re-reading its screen size on each draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The mark at the centre of the map view. */
final class CrossIconPainter implements Drawable {
    private final MapCanvas map;

    CrossIconPainter(MapCanvas map) {
        this.map = map;
    }

    public final void draw(Graphics g) {
        int cx = MapCanvas.screenWidthOf(map) / 2;
        int cy = MapCanvas.screenHeightOf(map) / 2;
        g.setColor(0);
        // Arms reach 6 px each side of the centre, so a 240-wide screen gives x 114..126.
        g.drawLine(cx - 6, cy, cx + 6, cy);
        g.drawLine(cx, cy - 6, cx, cy + 6);
    }
}
