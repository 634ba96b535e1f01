/*
 * Handles the map cache options menu, where item 0 clears the cache, item 1 picks a cache root and
 * item 2 picks a size limit. Clearing is confirmed through a yes/no dialog. The roots and sizes
 * submenus use this listener's menu as their parent, preselect the current setting, and pass
 * choices to CacheRootListener or CacheSizeListener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

/**
 * Map cache parameters
 */
final class CacheMenuListener implements ActionListener {

    /**
     * Parent of the submenus opened here.
     */
    final PopupMenu menu;

    CacheMenuListener(OptionsMenuListener options, PopupMenu menu) {
        this.menu = menu;
    }

    public final void onAction(int index) {
        switch (index) {
            default: {
                break;
            }
            case 0: { // clear
                NaviMap.getScreen().show(new ClearCacheConfirm(this, new String[] {"clrCacheCnfrm"}, "yes", "no"));
                break;
            }
            case 1: { // roots
                PopupMenu rootsMenu = new PopupMenu(menu, "cacheRoots", Graphics.LEFT, Graphics.TOP);
                String[] roots = FileTileStore.findRoots();
                rootsMenu.setItems(PopupMenu.createItems(roots));
                rootsMenu.setListener(new CacheRootListener(this, roots));
                String current = NaviMap.getMidlet().getTileCache().getCachePath();
                // Preselects the root equal to the current cache path; with no match nothing is
                // preselected, and with repeated roots the last match wins.
                for (int i = 0; i < roots.length; i++) {
                    if (current.equals(roots[i])) {
                        rootsMenu.setSelectedIndex(i);
                    }
                }
                NaviMap.getScreen().show(rootsMenu); // show 
                break;
            }
            case 2: { // size
                PopupMenu sizeMenu = new PopupMenu(menu, "selectCacheSize", Graphics.LEFT, Graphics.TOP);
                // Integer division truncates, e.g. 5,242,880 bytes gives 5 and 7.5 MB gives 7,
                // which matches no case below, so nothing is preselected.
                int mb = (int) (NaviMap.getMidlet().getTileCache().getMaxSize() / (1024 * 1024));
                sizeMenu.setItems(PopupMenu.createItems(new String[] {
                    "1 Mb.", "5 Mb.", "25 Mb.", "50 Mb.", "100 Mb."
                }));
                switch (mb) {
                    default: {
                        break;
                    }
                    // Below 1 MB the list becomes one entry showing the limit in kilobytes, e.g.
                    // 524,288 bytes gives "512Kb.".
                    case 0: {
                        sizeMenu.setSelectedIndex(0);
                        sizeMenu.setItems(PopupMenu.createItems(new String[] {
                            NaviMap.getMidlet().getTileCache().getMaxSize() / 1024 + "Kb."
                        }));
                        break;
                    }
                    case 1: {
                        sizeMenu.setSelectedIndex(0);
                        break;
                    }
                    case 5: {
                        sizeMenu.setSelectedIndex(1);
                        break;
                    }
                    case 25: {
                        sizeMenu.setSelectedIndex(2);
                        break;
                    }
                    case 50: {
                        sizeMenu.setSelectedIndex(3);
                        break;
                    }
                    case 100: {
                        sizeMenu.setSelectedIndex(4);
                        break;
                    }
                }
                // The size listener gets the submenu itself.
                sizeMenu.setListener(new CacheSizeListener(this, sizeMenu));
                NaviMap.getScreen().show(sizeMenu); // show 
                break;
            }
        }
    }
}
