package unnamed;

import su.draravex.j2me.NaviMap;

final class CacheFlusher extends Thread {
	private final ClearCacheConfirm data;

	CacheFlusher(ClearCacheConfirm owner) {
		this.data = owner;
	}

	public final void run() {
		NaviMap.getMidlet().getTilePersister().clear();
		NaviMap.getScreen().show(this.data.owner.menu);
	}
}
