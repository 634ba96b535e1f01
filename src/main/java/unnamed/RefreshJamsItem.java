package unnamed;

import su.draravex.j2me.NaviMap;

/**
 * The "refresh jams" item: it can be chosen while the traffic-jams layer is on
 *
 */
final class RefreshJamsItem extends TextItem {

    RefreshJamsItem(OptionsMenuListener options, String label) {
        super(label);
    }

    /**
     * Checked each time, so it follows the current jams state.
     */
    public final boolean isSelectable() {
        return NaviMap.getMidlet().getMap().isJamsEnabled();
    }
   
}
