package unnamed;

import su.draravex.j2me.NaviMap;

/**
 * Menu item whose selectability follows the map state
 *
 */
final class RefreshJamsItem extends TextItem {

    RefreshJamsItem(OptionsMenuListener o, String string2) {
        super(string2);
    }

    public final boolean isSelectable() {
        return NaviMap.getMidlet().getMap().isJamsEnabled();
    }
   
}
