/*
 * Text item that can be selected only while the map has a position.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class TrackingWhereAmIItem extends TextItem {
    TrackingWhereAmIItem(OptionsMenuListener owner, String label) {
        super(label);
    }

    public final boolean isSelectable() {
        return NaviMap.getMidlet().getMap().hasPosition();
    }
}
