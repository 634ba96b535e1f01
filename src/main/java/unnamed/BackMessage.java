/*
 * Shows lines with one soft label; onCancel returns to the stored parent view, and onConfirm does
 * nothing.
 */
package unnamed;

import su.draravex.j2me.NaviMap;

final class BackMessage extends MessageScreen {
	private final View parent;

	BackMessage(String[] lines, String title, String backLabel, View parent) {
		super(lines, null, backLabel);
		this.parent = parent;
	}

	public final void onConfirm() {
	}

	public final void onCancel() {
		NaviMap.getScreen().show(this.parent);
	}
}
