package unnamed;

import su.draravex.j2me.NaviMap;

final class PleaseWaitListener implements ActionListener {
    final String[] options;
    final CacheMenuCallback owner;

    PleaseWaitListener(CacheMenuCallback owner, String[] options) {
        this.owner = owner;
        this.options = options;
    }

    public final void onAction(int index) {
        NaviMap.getScreen().show(WaitScreen.create("pleasewait"));
        (new TileLoader(this, index)).start();
    }
}
