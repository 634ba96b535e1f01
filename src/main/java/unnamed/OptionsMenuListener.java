/*
 * Handles the options menu. Each of the five entries, by index, builds a sub-menu anchored at the
 * left top with the options menu as its parent, gives it its own listener and shows it. Any other
 * index is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

public final class OptionsMenuListener implements ActionListener 
{

  /**
   * The options menu itself; LanguageListener shows it again once a language is chosen.
   */
  final PopupMenu menu;

  public OptionsMenuListener(PopupMenu popupMenu)
  {
    menu = popupMenu;
  }

  public final void onAction(int selection)
  {
    switch(selection)
    {
      case 0:
      {
        PopupMenu languageMenu = new PopupMenu(menu, "selectLanguage", Graphics.LEFT, Graphics.TOP);
        languageMenu.setItems(PopupMenu.createItems(Strings.getLanguages()));
        // Preselects the second entry when the current language is "ru" and the first entry
        // otherwise. The index is chosen without searching the list that Strings.getLanguages
        // returned.
        if(Strings.getLanguage().equals("ru"))
          languageMenu.setSelectedIndex(1);
        else
          languageMenu.setSelectedIndex(0);
        languageMenu.setListener(new LanguageListener(this, languageMenu));
        NaviMap.getScreen().show(languageMenu);
        return;
      }
      case 1:
      {
        PopupMenu jamsMenu = new PopupMenu(menu, "jams", Graphics.LEFT, Graphics.TOP);
        TextItem[] menuButtons = new TextItem[2];
        // The first entry's label follows the current jam state, so the same item offers either
        // enabling or disabling.
        menuButtons[0] = new TextItem(NaviMap.getMidlet().getMap().isJamsEnabled() ? "disableJam" : "enableJam");
        menuButtons[1] = new RefreshJamsItem(this, "refreshJams");
        jamsMenu.setItems(menuButtons);
        jamsMenu.setListener(new JamToggleListener(this, jamsMenu));
        NaviMap.getScreen().show(jamsMenu);
        return;
      }
      case 2:
      {
        PopupMenu trackingMenu = new PopupMenu(menu, "tracking", Graphics.LEFT, Graphics.TOP);
        TextItem[] menuButtons = new TextItem[2];
        // Same pattern as the jams menu, keyed on the tracking state.
        menuButtons[0] = new TextItem(NaviMap.getMidlet().getMap().isTracking() ? "disableTracking" : "enableTracking");
        menuButtons[1] = new TrackingWhereAmIItem(this, "whereAmI");
        trackingMenu.setItems(menuButtons);
        trackingMenu.setListener(new TrackingToggleListener(this, trackingMenu));
        NaviMap.getScreen().show(trackingMenu);
        return;
      }
      case 3:
      {
        PopupMenu settingsMenu = new PopupMenu(menu, "settings", Graphics.LEFT, Graphics.TOP);
        settingsMenu.setItems(PopupMenu.createItems(new String[]{"positioning", "diagnostics", "connection"}));
        settingsMenu.setListener(new SettingsMenuListener(this, settingsMenu));
        NaviMap.getScreen().show(settingsMenu);
        return;
      }
      case 4:
      {
        PopupMenu cacheMenu = new PopupMenu(menu, "cache", Graphics.LEFT, Graphics.TOP);
        cacheMenu.setItems(PopupMenu.createItems(new String[]{"clearCache", "cacheRoot", "cacheSize"}));
        cacheMenu.setListener(new CacheMenuListener(this, cacheMenu));
        NaviMap.getScreen().show(cacheMenu);
        return;
      }
      default:
        return;
    }
  }

}
