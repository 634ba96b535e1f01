/*
 * Message screen whose confirm does nothing and whose cancel puts the text box listener's
 * displayable back on the display.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class EmptyQueryMessage extends MessageScreen {
    private final TextBoxListener owner;

    EmptyQueryMessage(TextBoxListener parent, String[] items, String label, String backLabel) {
        super(items, null, backLabel);
        this.owner = parent;
    }

    public final void onConfirm() {
    }

    public final void onCancel() {
        NaviMap.getDisplay().setCurrent(owner.displayable);
    }
}
