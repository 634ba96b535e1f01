/*
 * Settings menu text item that is selectable only while NaviMap has a JSR-179 location supplier.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class Jsr179LocationItem extends TextItem {
    Jsr179LocationItem(SettingsMenuListener listener, String label) {
        super(label);
    }

    public final boolean isSelectable() {
        return NaviMap.getJSR179LocationSupplier() != null;
    }
}
