/*
 * Confirmation screen: confirming shows the "pleasewait" wait screen and starts a CacheFlusher
 * built from this screen, and cancelling shows the owner's menu again.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class ClearCacheConfirm extends MessageScreen {
    final CacheMenuListener owner;

    ClearCacheConfirm(CacheMenuListener owner, String[] items, String title, String text) {
        super(items, title, text);
        this.owner = owner;
    }

    public final void onConfirm() {
        NaviMap.getScreen().show(WaitScreen.create("pleasewait"));
        (new CacheFlusher(this)).start();
    }

    public final void onCancel() {
        NaviMap.getScreen().show(this.owner.menu);
    }
}
