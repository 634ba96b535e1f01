/*
 * Handles a pick in the cache-size popup by mapping indexes 0 to 4 to tile-cache limits of 1, 5,
 * 25, 50 and 100 MiB. It passes the chosen limit to the midlet's tile cache and then shows the
 * owner's menu again.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class CacheSizeListener implements ActionListener {
    private final PopupMenu menu;
    private final CacheMenuListener owner;

    CacheSizeListener(CacheMenuListener owner, PopupMenu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    public final void onAction(int index) {
        long limit = 1L;
        // A popup with one item or none leaves the cache limit unchanged and only goes back to the
        // menu.
        if (this.menu.items.length > 1) {
            switch (index) {
                case 0:
                    limit = 1048576L;
                    break;
                case 1:
                    limit = 5242880L;
                    break;
                case 2:
                    limit = 26214400L;
                    break;
                case 3:
                    limit = 52428800L;
                    break;
                case 4:
                    limit = 104857600L;
            }

            NaviMap.getMidlet().getTileCache().setMaxSize(limit);
        }

        NaviMap.getScreen().show(this.owner.menu);
    }
}
