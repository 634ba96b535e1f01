/*
 * Handles the jams submenu: choice 0 toggles jams and relabels that item as the opposite action,
 * and choice 1 requests tiles again; after any choice the options menu's parent screen is shown
 * again.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class JamToggleListener implements ActionListener {
    private final OptionsMenuListener options;
    private final PopupMenu menu;

    JamToggleListener(OptionsMenuListener options, PopupMenu menu) {
        this.options = options;
        this.menu = menu;
    }

    public final void onAction(int index) {
        switch(index) {
            case 0:
                NaviMap.getMidlet().getMap().toggleJams();
                menu.items[0] = new TextItem(NaviMap.getMidlet().getMap().isJamsEnabled() ? "disableJam" : "enableJam");
                break;
            case 1:
                NaviMap.getMidlet().getMap().requestTiles(true, null);
                break;
        }

        NaviMap.getScreen().show(options.menu.parent);
    }
}
