package unnamed;

import su.draravex.j2me.NaviMap;

public final class MainMenuListener implements ActionListener 
{

  final PopupMenu owner;

  public MainMenuListener(PopupMenu popupMenu)
  {
    owner = popupMenu;
  }

  public final void onAction(int selection)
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
        NaviMap.getScreen().show(languageMenu);
        return;
      }
      case 1:
      {
        PopupMenu jamsMenu = new PopupMenu(owner, "jams", 4, 16);
        TextItem2 menuButtons[];
        (menuButtons = new TextItem2[2])[0] = new TextItem2(NaviMap.getMidlet().getMap().isJamsEnabled() ? "disableJam" : "enableJam");
        menuButtons[1] = new MapAvailableItem(this, "refreshJams");
        jamsMenu.setItems(menuButtons);
        jamsMenu.setListener(new JamToggleListener(this, jamsMenu));
        NaviMap.getScreen().show(jamsMenu);
        return;
      }
      case 2:
      {
        PopupMenu trackingMenu = new PopupMenu(owner, "tracking", 4, 16);
        TextItem2 menuButtons[];
        (menuButtons = new TextItem2[2])[0] = new TextItem2(NaviMap.getMidlet().getMap().isTracking() ? "disableTracking" : "enableTracking");
        menuButtons[1] = new ToggleItem(this, "whereAmI");
        trackingMenu.setItems(menuButtons);
        trackingMenu.setListener(new TrackingToggleListener(this, trackingMenu));
        NaviMap.getScreen().show(trackingMenu);
        return;
      }
      case 3:
      {
        PopupMenu settingsMenu;
        (settingsMenu = new PopupMenu(owner, "settings", 4, 16)).setItems(PopupMenu.createItems(new String[]{"positioning", "diagnostics", "connection"}));
        settingsMenu.setListener(new PositioningMenuListener(this, settingsMenu));
        NaviMap.getScreen().show(settingsMenu);
        return;
      }
      case 4:
      {
        PopupMenu cacheMenu;
        (cacheMenu = new PopupMenu(owner, "cache", 4, 16)).setItems(PopupMenu.createItems(new String[]{"clearCache", "cacheRoot", "cacheSize"}));
        cacheMenu.setListener(new CacheMenuCallback(this, cacheMenu));
        NaviMap.getScreen().show(cacheMenu);
        return;
      }
      default:
        return;
    }
  }

}
