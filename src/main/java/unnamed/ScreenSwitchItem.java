package unnamed;

import su.draravex.j2me.NaviMap;

final class ScreenSwitchItem extends ListMenu {
    private final TextBoxListener owner;

    ScreenSwitchItem(TextBoxListener parent, String[] items, String label, String backLabel) {
        super(items, null, backLabel);
        this.owner = parent;
    }

    public final void onConfirm() {
    }

    public final void onCancel() {
        NaviMap.getDisplay().setCurrent(owner.displayable);
    }
}
