package unnamed;

import su.draravex.j2me.NaviMap;

final class ToggleItem extends TextItem2 {
    ToggleItem(MainMenuListener owner, String label) {
        super(label);
    }

    public final boolean isSelectable() {
        return NaviMap.getMidlet().getMap().hasPosition();
    }
}
