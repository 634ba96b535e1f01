package unnamed;

import su.draravex.j2me.NaviMap;

final class TileLoader extends Thread {
	private final int index;
	private final PleaseWaitListener tiles;

	TileLoader(PleaseWaitListener menuCallback, int switchIndex) {
		this.tiles = menuCallback;
		this.index = switchIndex;
	}

	public final void run() {
		RecordStoreCache cache = new RecordStoreCache(this.tiles.options[this.index]);
		NaviMap.getMidlet().getTilePersister().setStores(cache, cache.openEnumerator());
		NaviMap.getScreen().show(this.tiles.owner.menu);
	}
}
