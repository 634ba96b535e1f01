/*
 * Handles a choice in a list of cache roots by putting up a wait screen and then switching the
 * tile cache to that root on a separate thread.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class CacheRootListener implements ActionListener {
    final String[] roots;
    final CacheMenuListener owner;

    CacheRootListener(CacheMenuListener owner, String[] roots) {
        this.owner = owner;
        this.roots = roots;
    }

    /**
     * index must lie within roots, because CacheRootSwitcher uses it directly.
     */
    public final void onAction(int index) {
        NaviMap.getScreen().show(WaitScreen.create("pleasewait"));
        (new CacheRootSwitcher(this, index)).start();
    }
}
