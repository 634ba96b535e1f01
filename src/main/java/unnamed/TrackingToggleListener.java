package unnamed;

import su.draravex.j2me.NaviMap;

final class TrackingToggleListener implements ActionListener {
    private final MainMenuListener screen;
    private final PopupMenu menu;

    TrackingToggleListener(MainMenuListener screen, PopupMenu menu) {
        this.screen = screen;
        this.menu = menu;
    }

    public final void onAction(int index) {
        switch(index) {
            case 0:
                NaviMap.getMidlet().getMap().toggleTracking();
                menu.items[0] = new TextItem2(NaviMap.getMidlet().getMap().isTracking() ? "disableTracking" : "enableTracking");
                break;
            case 1:
                NaviMap.getMidlet().getMap().followTrack();
                break;
        }

        NaviMap.getScreen().show(screen.owner.parent);
    }
}
