/*
 * Thread body that clears the tile cache, then shows the menu of the confirmation's owner.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class CacheFlusher extends Thread {
	private final ClearCacheConfirm confirm;

	CacheFlusher(ClearCacheConfirm confirm) {
		this.confirm = confirm;
	}

	public final void run() {
		NaviMap.getMidlet().getTileCache().clear();
		NaviMap.getScreen().show(this.confirm.owner.menu);
	}
}
