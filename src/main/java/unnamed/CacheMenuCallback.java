package unnamed;

import su.draravex.j2me.NaviMap;

/**
 * Map cache parameters
 */
final class CacheMenuCallback implements ActionListener {

    final PopupMenu menu;

    CacheMenuCallback(MainMenuListener o, PopupMenu ll) {
        menu = ll;
    }

    public final void onAction(int selindex) {
        switch (selindex) {
            default: {
                break;
            }
            case 0: { // clear
                ClearCacheConfirm confirm;
                NaviMap.getScreen().show(confirm = new ClearCacheConfirm(this, new String[] {"clrCacheCnfrm"}, "yes", "no"));
                break;
            }
            case 1: { // roots
                PopupMenu menu2 = new PopupMenu(menu, "cacheRoots", 4, 16);
                String[] jlist = TileCache2.findRoots();
                menu2.setItems(PopupMenu.createItems(jlist));
                menu2.setListener(new PleaseWaitListener(this, jlist));
                String curr = NaviMap.getMidlet().getTilePersister().getCachePath();
                for (int i = 0; i < jlist.length; i++) {
                    if (curr.equals(jlist[i])) {
                        menu2.setSelectedIndex(i);
                    }
                }
                NaviMap.getScreen().show(menu2); // show 
                break;
            }
            case 2: { // size
                PopupMenu menu3 = new PopupMenu(menu, "selectCacheSize", 4, 16);
                int mb = (int) (NaviMap.getMidlet().getTilePersister().getMaxSize() / (1024 * 1024));
                menu3.setItems(PopupMenu.createItems(new String[] {
                    "1 Mb.", "5 Mb.", "25 Mb.", "50 Mb.", "100 Mb."
                }));
                switch (mb) {
                    default: {
                        break;
                    }
                    case 0: {
                        menu3.setSelectedIndex(0);
                        menu3.setItems(PopupMenu.createItems(new String[] {
                            NaviMap.getMidlet().getTilePersister().getMaxSize() / 1024 + "Kb."
                        }));
                        break;
                    }
                    case 1: {
                        menu3.setSelectedIndex(0);
                        break;
                    }
                    case 5: {
                        menu3.setSelectedIndex(1);
                        break;
                    }
                    case 25: {
                        menu3.setSelectedIndex(2);
                        break;
                    }
                    case 50: {
                        menu3.setSelectedIndex(3);
                        break;
                    }
                    case 100: {
                        menu3.setSelectedIndex(4);
                        break;
                    }
                }
                menu3.setListener(new CacheSizeListener(this, menu3));
                NaviMap.getScreen().show(menu3); // show 
                break;
            }
        }
    }
}
