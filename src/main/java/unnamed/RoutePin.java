package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A route pin (start, waypoint or end) drawn with its tip on its map point. */
final class RoutePin implements Drawable {
    private final RouteManager route;
    final MapPoint point;
    Image icon;

    RoutePin(RouteManager route, MapPoint point) {
        this.route = route;
        this.point = point;
    }

    /**
     * The HCENTER | BOTTOM anchor puts the icon's bottom middle, its tip, on the point's screen
     * position.
     */
    public final void draw(Graphics g) {
        g.drawImage(icon, route.map.screenXOf(point), route.map.screenYOf(point), Graphics.HCENTER | Graphics.BOTTOM);
    }
}
