package unnamed;

final class SelectionListener implements ActionListener {
    private final PopupMenu menu;
    private final MapCanvas owner;
    private final int index;
    private final int sourceWidth;

    SelectionListener(MapCanvas owner, PopupMenu menu, int index, int width) {
        this.owner = owner;
        this.menu = menu;
        this.index = index;
        this.sourceWidth = width;
    }

    public final void onAction(int command) {
        MapCanvas.restoreMenuState(owner, menu);

        if(MapCanvas.routeManagerOf(owner).isActive()) {
            switch(command) {
                case 0:
                    MapCanvas.routeManagerOf(owner).addWaypoint(MapCanvas.screenToCellOf(owner, index, sourceWidth));
                    MapCanvas.removeRouteOverlayOf(owner);
                    break;
                case 1:
                    MapCanvas.routeManagerOf(owner).reset();
                    MapCanvas.removeRouteOverlayOf(owner);
                    break;
            }

        }
        else {
            switch(command) {
                case 0:
                    MapCanvas.routeManagerOf(owner).setStartPoint(MapCanvas.screenToCellOf(owner, index, sourceWidth));
                    break;
                case 1:
                    MapCanvas.routeManagerOf(owner).setEndPoint(MapCanvas.screenToCellOf(owner, index, sourceWidth));
                    break;
            }

            if(MapCanvas.routeManagerOf(owner).hasStart() && MapCanvas.routeManagerOf(owner).hasEnd()) {
                MapCanvas.routeManagerOf(owner).requestRoute();
            }
        }

        MapCanvas.repaintMap(owner);
    }
}
