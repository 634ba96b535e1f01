package unnamed;

import su.draravex.j2me.NaviMap;

final class ConnectionMenu extends PopupMenu {
    ConnectionMenu(SettingsMenuListener listener, View parent, String title, int x, int y) {
        super(parent, title, 4, 16);
    }

    public final void onShow() {
        super.onShow();
        this.setSelectedIndex(NaviMap.getMidlet().isSocketProtocol() ? 0 : 1);
    }
}
