/*
 * Settings menu text item that is selectable only while NaviMap has a JSR-82 location supplier.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class Jsr82LocationItem extends TextItem {
    Jsr82LocationItem(SettingsMenuListener listener, String label) {
        super(label);
    }

    public final boolean isSelectable() {
        return NaviMap.getJSR82LocationSupplier() != null;
    }
}
