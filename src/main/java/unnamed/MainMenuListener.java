/*
 * Routes picks from the main popup menu to the map canvas. It acts only while the menu is
 * expanded. It collapses the menu first, then turns the picked index into one of these: a zoom
 * change, track following, turning on jams or refreshing tiles, clearing points, an options
 * submenu, or the exit confirmation. A pick made while the menu is collapsed does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

final class MainMenuListener implements ActionListener {

    private final MainMenu menu;

    MainMenuListener(MainMenu menu, MapCanvas map) {
        this.menu = menu;
    }

    public void onAction(int id) {
        if (menu.expanded) {
            // The menu collapses before any case runs, so it closes even when the index matches no
            // case below.
            menu.setExpanded(false);
            switch (id) {
                case 0:
                    menu.map.zoomStep(true);
                    break;
                case 1:
                    menu.map.zoomStep(false);
                    break;
                case 2:
                    menu.map.zoomTo(17);
                    break;
                case 3:
                    menu.map.zoomTo(3);
                    break;
                case 4:
                    menu.map.followTrack();
                    break;
                case 5:
                    // The first pick turns jams on. Once they are on, this item forces a tile
                    // request with true instead of toggling them again.
                    if (!MapCanvas.jamsEnabledOf(menu.map)) {
                        menu.map.toggleJams();
                    } else {
                        menu.map.requestTiles(true, null);
                    }
                    break;
                case 6:
                    menu.map.clearPois();
                    // Clearing is followed by an explicit repaint, so the removed points leave the
                    // screen at once.
                    MapCanvas.repaintMap(menu.map);
                    break;
                case 7:
                    PopupMenu sub = new PopupMenu(menu.map, "options", Graphics.LEFT, Graphics.TOP);
                    sub.setListener(new OptionsMenuListener(sub));
                    // The cache entry is added only when NaviMap.isJSR75() is true; otherwise the
                    // options list has four items.
                    sub.setItems(PopupMenu.createItems(NaviMap.isJSR75() ? new String[] {
                        "language", "jams", "tracking", "settings", "cache"
                    } : new String[] {
                        "language", "jams", "tracking", "settings"
                    }));
                    NaviMap.getScreen().show(sub);
                    break;
                case 8:
                    // Indexes 8 and 9 both show the same exit confirmation, built from this menu.
                    NaviMap.getScreen().show(MainMenu.createExitConfirm(menu));
                    break;
                case 9:
                    NaviMap.getScreen().show(MainMenu.createExitConfirm(menu));
                    break;
            }
        }
    }
}
