package unnamed;

import su.draravex.j2me.NaviMap;

final class Jsr82LocationItem extends TextItem2 {
    Jsr82LocationItem(PositioningMenuListener listener, String label) {
        super(label);
    }

    public final boolean isSelectable() {
        return NaviMap.getJSR82LocationSupplier() != null;
    }
}
