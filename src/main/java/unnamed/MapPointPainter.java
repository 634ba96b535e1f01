package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A route pin (start, waypoint or end) drawn with its tip on its map point. */
final class MapPointPainter implements Drawable {
    private final RouteManager route;
    final CellPosition point;
    Image icon;

    MapPointPainter(RouteManager route, CellPosition point) {
        this.route = route;
        this.point = point;
    }

    public final void draw(Graphics g) {
        g.drawImage(icon, route.mapView.indexOf(point), route.mapView.lastIndexOf(point), Graphics.HCENTER | Graphics.BOTTOM);
    }
}
