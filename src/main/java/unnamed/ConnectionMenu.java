/*
 * Popup menu that, each time it is shown, preselects item 0 when the midlet uses the socket
 * protocol and item 1 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

final class ConnectionMenu extends PopupMenu {
    ConnectionMenu(SettingsMenuListener listener, View parent, String title, int horizontalAlign, int verticalAlign) {
        super(parent, title, Graphics.LEFT, Graphics.TOP);
    }

    public final void onShow() {
        super.onShow();
        this.setSelectedIndex(NaviMap.getMidlet().isSocketProtocol() ? 0 : 1);
    }
}
