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
		RecordStoreCache cache = new RecordStoreCache(this.listener.roots[this.index]);
		NaviMap.getMidlet().getTilePersister().setStores(cache, cache.openEnumerator());
		NaviMap.getScreen().show(this.listener.owner.menu);
	}
}
