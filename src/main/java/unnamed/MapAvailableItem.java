package unnamed;

import su.draravex.j2me.NaviMap;

/**
 * Menu item whose selectability follows the map state
 *
 */
final class MapAvailableItem extends TextItem2 {

    MapAvailableItem(MainMenuListener o, String string2) {
        super(string2);
    }

    public final boolean isSelectable() {
        return NaviMap.getMidlet().getMap().isJamsEnabled();
    }
   
}
