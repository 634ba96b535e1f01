package unnamed;

import su.draravex.j2me.NaviMap;

/**
 * Handler for language selection
 *
 */
final class RootSelectHandler implements ActionListener {

    private final PopupMenu list;
    private final MainMenuListener parentScreen;

    RootSelectHandler(MainMenuListener o, PopupMenu ll) {
        parentScreen = o;
        list = ll;
    }

    public final void onAction(int selindex) {
        Strings.setLanguage(list.items[selindex].getLabel());
        NaviMap.getScreen().show(parentScreen.owner);
    }
}
