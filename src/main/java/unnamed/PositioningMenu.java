package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

final class PositioningMenu extends PopupMenu {
    PositioningMenu(SettingsMenuListener listener, View parent, String title, int horizontalAlign, int verticalAlign) {
        super(parent, title, Graphics.LEFT, Graphics.TOP);
    }

    /**
     * On each showing, highlights the entry for location supplier ids 0 to 2; other ids keep the
     * previous selection.
     */
    public final void onShow() {
        super.onShow();
        switch (NaviMap.getLocationSupplierId()) {
            case 0:
                this.setSelectedIndex(0);
                break;
            case 1:
                this.setSelectedIndex(1);
                break;
            case 2:
                this.setSelectedIndex(2);
        }
    }
}
