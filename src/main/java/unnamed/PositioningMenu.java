package unnamed;

import su.draravex.j2me.NaviMap;

final class PositioningMenu extends PopupMenu {
    PositioningMenu(SettingsMenuListener listener, View parent, String title, int x, int y) {
        super(parent, title, 4, 16);
    }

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
