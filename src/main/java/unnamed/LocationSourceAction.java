/*
 * Handles the location source menu. Index 0 switches to the supplier from
 * getCellIdLocationSupplier and index 2 to the JSR-179 supplier, and each then shows the settings
 * menu again. Index 1 opens a Bluetooth search only when JSR-82 is available; other indices do
 * nothing.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class LocationSourceAction implements ActionListener {
    private final SettingsMenuListener settings;

    LocationSourceAction(SettingsMenuListener settings) {
        this.settings = settings;
    }

    public final void onAction(int actionIndex) {
        switch (actionIndex) {
            case 0:
                NaviMap.setLocationSupplier(NaviMap.getCellIdLocationSupplier());
                NaviMap.getScreen().show(this.settings.menu);
                return;
            case 1:
                if (NaviMap.isJSR82()) {
                    NaviMap.getScreen().show(new BluetoothSearch(this.settings.menu));
                }
                break;
            case 2:
                NaviMap.setLocationSupplier(NaviMap.getJSR179LocationSupplier());
                NaviMap.getScreen().show(this.settings.menu);
        }

    }
}
