package unnamed;

import su.draravex.j2me.NaviMap;

final class LocationSourceAction implements ActionListener {
    private final PositioningMenuListener menu;

    LocationSourceAction(PositioningMenuListener listener) {
        this.menu = listener;
    }

    public final void onAction(int actionIndex) {
        switch (actionIndex) {
            case 0:
                NaviMap.setLocationSupplier(NaviMap.getCellIdLocationSupplier());
                NaviMap.getScreen().show(this.menu.menu);
                return;
            case 1:
                if (NaviMap.isJSR82()) {
                    NaviMap.getScreen().show(new BluetoothSearch(this.menu.menu));
                }
                break;
            case 2:
                NaviMap.setLocationSupplier(NaviMap.getJSR179LocationSupplier());
                NaviMap.getScreen().show(this.menu.menu);
        }

    }
}
