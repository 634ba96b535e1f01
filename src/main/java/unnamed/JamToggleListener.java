package unnamed;

import su.draravex.j2me.NaviMap;

final class JamToggleListener implements ActionListener {
    private final MainMenuListener screen;
    private final PopupMenu menu;

    JamToggleListener(MainMenuListener screen, PopupMenu menu) {
        this.screen = screen;
        this.menu = menu;
    }

    public final void onAction(int idx) {
        switch(idx) {
            case 0:
                NaviMap.getMidlet().getMap().toggleJams();
                menu.items[0] = new TextItem2(NaviMap.getMidlet().getMap().isJamsEnabled() ? "disableJam" : "enableJam");
                break;
            case 1:
                NaviMap.getMidlet().getMap().requestTiles(true, null);
                break;
        }

        NaviMap.getScreen().show(screen.owner.parent);
    }
}
