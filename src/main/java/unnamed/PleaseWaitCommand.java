package unnamed;

import su.draravex.j2me.NaviMap;

final class PleaseWaitCommand extends ListMenu {
    final CacheMenuCallback owner;

    PleaseWaitCommand(CacheMenuCallback owner, String[] items, String title, String text) {
        super(items, title, text);
        this.owner = owner;
    }

    public final void onConfirm() {
        NaviMap.getScreen().show(OverlayMenu.create("pleasewait"));
        (new CacheFlusher(this)).start();
    }

    public final void onCancel() {
        NaviMap.getScreen().show(this.owner.menu);
    }
}
