package unnamed;

import su.draravex.j2me.NaviMap;

final class BackMenu extends ListMenu {
	private final ProgressView parent;

	BackMenu(String[] lines, String title, String backLabel, ProgressView parent) {
		super(lines, null, backLabel);
		this.parent = parent;
	}

	public final void onConfirm() {
	}

	public final void onCancel() {
		NaviMap.getScreen().show(this.parent);
	}
}
