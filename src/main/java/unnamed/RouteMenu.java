/*
 * Touch region tied to the map canvas: back closes it and repaints the map. A pointer press first
 * records the point, then is handled normally if allowed; otherwise it closes the menu and reports
 * the press as handled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class RouteMenu extends TouchRegion {
    private final MapCanvas owner;

    RouteMenu(MapCanvas owner, View parent, int x, int y, int width, int height, int horizontalAlign, int verticalAlign) {
        super(null, x, y, width, height, Graphics.LEFT, Graphics.TOP);
        this.owner = owner;
    }

    protected final void onBack() {
        MapCanvas.closeMenu(owner, this);
        MapCanvas.repaintMap(owner);
    }

    public final boolean onPointerPress(Point point) {
        MapCanvas.setSelectedPoint(owner, point);

        if(isPressAllowed(point)) {
            return super.onPointerPress(point);
        }
        else {
            MapCanvas.closeMenu(owner, this);
            return true;
        }
    }
}
