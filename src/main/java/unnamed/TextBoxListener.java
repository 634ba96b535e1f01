package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import su.draravex.j2me.NaviMap;

/**
 * Commands of the search query box: "find" starts the search (an empty query is refused with a
 * message), "cancel" returns to the search panel.
 */
final class TextBoxListener implements CommandListener {
    private final SearchBox searchItem;
    Displayable displayable;

    TextBoxListener(SearchBox searchItem, TextBox textBox) {
        this.searchItem = searchItem;
        this.displayable = textBox;
    }

    public final void commandAction(Command command, Displayable d) {
        // Any command other than OK, cancel included, returns to the panel and leaves the stored
        // query unchanged.
        if (command.getCommandType() != Command.OK) {
            NaviMap.getScreen().show(searchItem.panel);
            NaviMap.getDisplay().setCurrent(NaviMap.getScreen());
            return;
        }
        // Trimmed, so a query of only spaces counts as empty.
        String query = ((TextBox) displayable).getString().trim();
        if (query.length() == 0) {
            NaviMap.getScreen().show(new EmptyQueryMessage(this, new String[] {"emptyQuery"}, null, "back"));
        } else {
            // Stored before searching, so the search box shows it and the editor is pre-filled
            // next time.
            NaviMap.getSearchCache().setQuery(query);
            searchItem.search(query);
        }
        // The canvas becomes current only after the screen has been chosen. Its showNotify then
        // runs onShow for the new screen, which ScreenCanvas.show skips while the TextBox is
        // current.
        NaviMap.getDisplay().setCurrent(NaviMap.getScreen());
    }
}
