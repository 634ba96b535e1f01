/*
 * Applies a language picked from the language menu and then returns to the options menu.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

/**
 * Handler for language selection
 *
 */
final class LanguageListener implements ActionListener {

    private final PopupMenu menu;
    private final OptionsMenuListener options;

    LanguageListener(OptionsMenuListener options, PopupMenu menu) {
        this.options = options;
        this.menu = menu;
    }

    public final void onAction(int index) {
        // The chosen item's label is passed on as the language identifier.
        Strings.setLanguage(menu.items[index].getLabel());
        NaviMap.getScreen().show(options.menu);
    }
}
