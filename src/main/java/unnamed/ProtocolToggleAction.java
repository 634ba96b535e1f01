package unnamed;

import su.draravex.j2me.NaviMap;

final class ProtocolToggleAction implements ActionListener {
    private final PositioningMenuListener menu;

    ProtocolToggleAction(PositioningMenuListener listener) {
        this.menu = listener;
    }

    public final void onAction(int actionIndex) {
        NaviMap.getMidlet().setLoaderProtocolSocket(actionIndex == 0);
        NaviMap.getScreen().show(this.menu.menu);
    }
}
