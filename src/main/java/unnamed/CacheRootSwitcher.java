/*
 * Background thread that opens a file tile store on the chosen root and hands it and its registry
 * to the tile cache. It then shows the cache menu again, which replaces the wait screen.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class CacheRootSwitcher extends Thread {
	private final int index;
	private final CacheRootListener listener;

	CacheRootSwitcher(CacheRootListener listener, int index) {
		this.listener = listener;
		this.index = index;
	}

	public final void run() {
		Jsr75Storage cache = new Jsr75Storage(this.listener.roots[this.index]);
		// Store and registry come from one Jsr75Storage, so the registry tracks the same
		// directory.
		NaviMap.getMidlet().getTileCache().setStores(cache, cache.openRegistry());
		NaviMap.getScreen().show(this.listener.owner.menu);
	}
}
