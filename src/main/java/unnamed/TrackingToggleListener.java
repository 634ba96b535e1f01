/*
 * Handles the tracking submenu: choice 0 toggles tracking and relabels that item as the opposite
 * action, and choice 1 calls followTrack on the map; after any choice the options menu's parent
 * screen is shown again.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class TrackingToggleListener implements ActionListener {
    private final OptionsMenuListener options;
    private final PopupMenu menu;

    TrackingToggleListener(OptionsMenuListener options, PopupMenu menu) {
        this.options = options;
        this.menu = menu;
    }

    public final void onAction(int index) {
        switch(index) {
            case 0:
                NaviMap.getMidlet().getMap().toggleTracking();
                menu.items[0] = new TextItem(NaviMap.getMidlet().getMap().isTracking() ? "disableTracking" : "enableTracking");
                break;
            case 1:
                NaviMap.getMidlet().getMap().followTrack();
                break;
        }

        NaviMap.getScreen().show(options.menu.parent);
    }
}
