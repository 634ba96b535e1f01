package unnamed;

import su.draravex.j2me.NaviMap;

public final class MainMenuListener implements ActionListener 
{

  final PopupMenu owner;

  public MainMenuListener(PopupMenu popupMenu)
  {
    owner = popupMenu;
  }

  public final void onItemSelected(int selection)
  {
    switch(selection)
    {
      case 0:
      {
        PopupMenu languageMenu;
        (languageMenu = new PopupMenu(owner, "selectLanguage", 4, 16)).setItems(PopupMenu.createItems(Strings.getLanguages()));
        if(Strings.getLanguage().equals("ru"))
          languageMenu.setSelectedIndex(1);
        else
          languageMenu.setSelectedIndex(0);
        languageMenu.setListener(new RootSelectHandler(this, languageMenu));
        NaviMap.getScreen().showMenu(languageMenu);
        return;
      }
      case 1:
      {
        PopupMenu jamsMenu = new PopupMenu(owner, "jams", 4, 16);
        MenuTextItem menuButtons[];
        (menuButtons = new MenuTextItem[2])[0] = new MenuTextItem(NaviMap.getMidlet().getMap().isNightMode() ? "disableJam" : "enableJam");
        menuButtons[1] = new MapAvailableItem(this, "refreshJams");
        jamsMenu.setItems(menuButtons);
        jamsMenu.setListener(new JamToggleListener(this, jamsMenu));
        NaviMap.getScreen().showMenu(jamsMenu);
        return;
      }
      case 2:
      {
        PopupMenu trackingMenu = new PopupMenu(owner, "tracking", 4, 16);
        MenuTextItem menuButtons[];
        (menuButtons = new MenuTextItem[2])[0] = new MenuTextItem(NaviMap.getMidlet().getMap().isRotateMode() ? "disableTracking" : "enableTracking");
        menuButtons[1] = new ToggleItem(this, "whereAmI");
        trackingMenu.setItems(menuButtons);
        trackingMenu.setListener(new TrackingToggleListener(this, trackingMenu));
        NaviMap.getScreen().showMenu(trackingMenu);
        return;
      }
      case 3:
      {
        PopupMenu settingsMenu;
        (settingsMenu = new PopupMenu(owner, "settings", 4, 16)).setItems(PopupMenu.createItems(new String[]{"positioning", "diagnostics", "connection"}));
        settingsMenu.setListener(new PositioningMenuListener(this, settingsMenu));
        NaviMap.getScreen().showMenu(settingsMenu);
        return;
      }
      case 4:
      {
        PopupMenu cacheMenu;
        (cacheMenu = new PopupMenu(owner, "cache", 4, 16)).setItems(PopupMenu.createItems(new String[]{"clearCache", "cacheRoot", "cacheSize"}));
        cacheMenu.setListener(new CacheMenuCallback(this, cacheMenu));
        NaviMap.getScreen().showMenu(cacheMenu);
        return;
      }
      default:
        return;
    }
  }

}
