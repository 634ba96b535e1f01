/*
 * Drives the map's main popup menu. Collapsed, it only paints the softkey labels; expanded, it
 * lists nine items and becomes the map's active input layer. The first select expands it, and a
 * second passes the selected index to a MainMenuListener. Back collapses it or, when it is already
 * collapsed, opens the search panel. Pressing the left softkey, dragging onto an item and
 * releasing there collapses the menu again. Slot 5 is swapped on every draw between the
 * refresh-jams and enable-jams items, according to the map's jam state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import su.draravex.j2me.NaviMap;

final class MainMenu extends PopupMenu {
	boolean expanded;
	/**
	 * Set when a drag leaves an item selected; every setExpanded call clears it.
	 */
	private boolean dirty;
	private String[] labels;

	private final MenuItem refreshJamsItem;
	private final MenuItem enableJamItem;

	final MapCanvas map;

	public MainMenu(MapCanvas map) {
		super(null, "", Graphics.LEFT, Graphics.TOP);
		this.map = map;

		labels = new String[] {"zoomIn", "zoomOut", "zoomMax", "zoomMin",
				"whereAmI", "enableJamM", "cleanMap", "options", "exit"};
		refreshJamsItem = new MenuItem("refreshJamsM");
		enableJamItem = new MenuItem("enableJamM");
		height = computeHeight();

		// Indexes 0 and 2 get zoom-in items, 1 and 3 zoom-out items, and 4 and 6 their own item
		// types. The rest are plain MenuItem objects, and every selection reaches the listener by
		// index in onSelect.
		TextItem[] array = new TextItem[labels.length];
		for (int i = 0; i < labels.length; i++) {
			switch (i) {
			case 0: case 2:
				array[i] = new ZoomInItem(this, labels[i]);
				break;
			case 1: case 3:
				array[i] = new ZoomOutItem(this, labels[i]);
				break;
			case 4:
				array[i] = new WhereAmIItem(this, labels[i]);
				break;
			case 6:
				array[i] = new CleanMapItem(this, labels[i]);
				break;
			default:
				array[i] = new MenuItem(labels[i]);
			}
		}
		setItems(array);
		listener = new MainMenuListener(this, map);
	}

	public final boolean onPointerPress(Point pointer) {
		if (isLeftSoftKey(pointer)) {
			setExpanded(true);
			// clear selection over the SELECT softkey
			selectedIndex = -1;
			if (!expanded)
				return false;
		}

		return super.onPointerPress(pointer);
	}

	public final void onPointerRelease(Point pointer) {
		if (isPressAllowed(pointer) && !isLeftSoftKey(pointer)) {
			super.onPointerRelease(pointer);
		} else {
			// A release outside the open menu, or on the left softkey, drops the press. A menu
			// that a drag left on an item closes.
			pressedPoint = null;
			if (dirty) {
				// emulate the "show-on-press, hide-on-release" semantics
				setExpanded(false);
			}
			MapCanvas.repaintMap(map);
		}
	}

	// drags should also switch selection
	public final void onPointerDrag(Point pointer) {
		super.onPointerDrag(pointer);
		dirty |= selectedIndex >= 0;
	}

	public final boolean isPressAllowed(Point pointer) {
		// && binds tighter than ||: the pointer must be inside the expanded menu's box, or on
		// either softkey whether the menu is expanded or not.
		return expanded && pointer.x < width
					&& pointer.y > top
					&& pointer.y < top + height
					|| isLeftSoftKey(pointer) || isRightSoftKey(pointer);
	}

	// height given item height
	private int computeHeight() {
		// Example: a 320-pixel screen with a 20-pixel soft image gives min(300, 9*20=180) = 180.
		return Math.min(MapCanvas.screenHeightOf(map) - softImage.getHeight(),
				labels.length * softImage.getHeight());
	}

	protected final int getTitleHeight() {
		return 0;
	}

	protected final int getBarHeight() {
		return 0;
	}

	protected final void refreshItems() {
		// Integer division: 180 over 9 items gives 20 each, and any remainder is left unused. Both
		// jam items get the same height because either may occupy slot 5.
		int itemHeight = height / items.length;
		for (int i = 0; i < items.length; i++) {
			items[i].setHeight(itemHeight);
		}
		refreshJamsItem.setHeight(itemHeight);
		enableJamItem.setHeight(itemHeight);
	}

	protected final void onSelect() {
		// Show the menu if it isn't already shown
		if (!expanded) {
			setExpanded(true);
			MapCanvas.repaintMap(map);
			MapCanvas.serviceRepaintsOf(map);
		} else {
			// Acts on selectedIndex as it stands, which may be -1 after a softkey press.
			listener.onAction(selectedIndex);
		}
	}

	// Hide the menu if it is shown
	// Show the search panel otherwise
	protected final void onBack() {
		if (expanded) {
			setExpanded(false);
			MapCanvas.repaintMap(map);
			MapCanvas.serviceRepaintsOf(map);
		} else {
			NaviMap.getScreen().show(new SearchPanel(map));
		}
	}

	public final void draw(Graphics g) {
		// Replacing the slot on every draw keeps the label in step with the jam setting without
		// other bookkeeping.
		items[5] = MapCanvas.jamsEnabledOf(map) ? refreshJamsItem : enableJamItem;

		if (expanded) {
			super.draw(g);
		} else {
			paintSoftKeys(g,
					MapCanvas.leftKeyLabelOf(map),
					MapCanvas.rightKeyLabelOf(map),
					MapCanvas.selectedPointOf(map));
		}
	}

	void setExpanded(boolean value) {
		if (value) {
			MapCanvas.setActiveLayer(map, this);
			// Drops a selection that points at an item that cannot be selected.
			if (selectedIndex >= 0 && !items[selectedIndex].isSelectable()) {
				selectedIndex = -1;
			}
		} else {
			MapCanvas.setActiveLayer(map, map);
		}
		expanded = value;
		dirty = false;
	}

	/**
	 * Width is the widest item plus the soft image height, capped at the screen width minus 2. The
	 * menu sits at left 1, just above the softkey bar.
	 */
	static void layoutMenu(MainMenu panel) {
		Image softImage = NaviMap.getImages().getImage("soft");
		panel.height = panel.computeHeight();
		panel.width = 0;

		// Acquire minimum width of the menu
		for (int i = 0; i < panel.items.length; i++) {
			panel.width = Math.max(panel.width, panel.items[i].getWidth());
		}

		// Let some spare width around the items
		panel.width = Math.min(panel.width + softImage.getHeight(),
				MapCanvas.screenWidthOf(panel.map) - 2);

		// Distribute the menu height among the items
		panel.refreshItems();

		panel.left = 1;
		// Example: a 320-pixel screen, menu height 180 and soft image 20 give top 320-180-20-1 =
		// 119; a taller menu is held at 1.
		panel.top = Math.max(1,
				MapCanvas.screenHeightOf(panel.map) - panel.height - softImage.getHeight() - 1);
	}

	static MessageScreen createExitConfirm(MainMenu menu) {
		return new ExitConfirm(menu, new String[] {"exitCnfrm"}, "yes", "no");
	}
}
