package unnamed;

import su.draravex.j2me.NaviMap;

final class MenuCommandListener implements ActionListener {

    private final MainMenu screen;

    MenuCommandListener(MainMenu screen, MapCanvas parentCanvas) {
        this.screen = screen;
    }

    public void onAction(int id) {
        if (screen.expanded) {
            MainMenu menuRef = screen;
            menuRef.setExpanded(false);
            switch (id) {
                case 0:
                    screen.owner.zoomStep(true);
                    break;
                case 1:
                    screen.owner.zoomStep(false);
                    break;
                case 2:
                    screen.owner.zoomTo(17);
                    break;
                case 3:
                    screen.owner.zoomTo(3);
                    break;
                case 4:
                    screen.owner.followTrack();
                    break;
                case 5:
                    if (!MapCanvas.jamsEnabledOf(screen.owner)) {
                        screen.owner.toggleJams();
                    } else {
                        screen.owner.requestTiles(true, null);
                    }
                    break;
                case 6:
                    screen.owner.clearPois();
                    MapCanvas.repaintMap(screen.owner);
                    break;
                case 7:
                    PopupMenu sub = new PopupMenu(screen.owner, "options", 4, 16);
                    sub.setListener(new MainMenuListener(sub));
                    sub.setItems(PopupMenu.createItems(NaviMap.isJSR75() ? new String[] {
                        "language", "jams", "tracking", "settings", "cache"
                    } : new String[] {
                        "language", "jams", "tracking", "settings"
                    }));
                    NaviMap.getScreen().show(sub);
                    break;
                case 8:
                    NaviMap.getScreen().show(MainMenu.createExitConfirm(screen));
                    break;
                case 9:
                    NaviMap.getScreen().show(MainMenu.createExitConfirm(screen));
                    break;
            }
        }
    }
}
