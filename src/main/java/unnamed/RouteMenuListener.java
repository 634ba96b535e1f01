/*
 * Handles the route menu opened at screen point (x, y). With an active route, entry 0 adds a
 * waypoint there and entry 1 resets the route. Otherwise the entries set the start or the end, and
 * a route is requested once both exist.
 */
package unnamed;

final class RouteMenuListener implements ActionListener {
    private final PopupMenu menu;
    private final MapCanvas map;
    private final int x;
    private final int y;

    RouteMenuListener(MapCanvas map, PopupMenu menu, int x, int y) {
        this.map = map;
        this.menu = menu;
        this.x = x;
        this.y = y;
    }

    public final void onAction(int command) {
        // The menu is closed first, whatever the command.
        MapCanvas.closeMenu(map, menu);

        if(MapCanvas.routeManagerOf(map).isActive()) {
            switch(command) {
                case 0:
                    MapCanvas.routeManagerOf(map).addWaypoint(MapCanvas.screenToPointOf(map, x, y));
                    // The route overlay is dropped after either change.
                    MapCanvas.removeRouteOverlayOf(map);
                    break;
                case 1:
                    MapCanvas.routeManagerOf(map).reset();
                    MapCanvas.removeRouteOverlayOf(map);
                    break;
            }

        }
        else {
            switch(command) {
                case 0:
                    MapCanvas.routeManagerOf(map).setStartPoint(MapCanvas.screenToPointOf(map, x, y));
                    break;
                case 1:
                    MapCanvas.routeManagerOf(map).setEndPoint(MapCanvas.screenToPointOf(map, x, y));
                    break;
            }

            // Checked after every choice, so setting the second endpoint, in either order,
            // triggers the request.
            if(MapCanvas.routeManagerOf(map).hasStart() && MapCanvas.routeManagerOf(map).hasEnd()) {
                MapCanvas.routeManagerOf(map).requestRoute();
            }
        }

        MapCanvas.repaintMap(map);
    }
}
