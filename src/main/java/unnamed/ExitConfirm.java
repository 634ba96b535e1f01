/*
 * Shows a confirmation message whose confirm action exits the MIDlet and whose cancel action shows
 * the owning main menu's map again.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class ExitConfirm extends MessageScreen {
    private final MainMenu owner;

    ExitConfirm(MainMenu owner, String[] items, String leftItem, String rightItem) {
        super(items, leftItem, rightItem);
        this.owner = owner;
    }

    public final void onConfirm() {
        NaviMap.getMidlet().exit();
    }

    public final void onCancel() {
        NaviMap.getScreen().show(owner.map);
    }

}
