package unnamed;

import su.draravex.j2me.NaviMap;

final class ExitItem extends ListMenu {
    private final MainMenu owner;

    ExitItem(MainMenu owner, String[] items, String leftItem, String rightItem) {
        super(items, leftItem, rightItem);
        this.owner = owner;
    }

    public final void onConfirm() {
        NaviMap.getMidlet().exit();
    }

    public final void onCancel() {
        NaviMap.getScreen().show(owner.owner);
    }

}
