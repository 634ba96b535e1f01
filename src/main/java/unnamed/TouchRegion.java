/*
 * Popup menu variant with an empty title, no bar height and no painted buttons, whose items render
 * through a StaticListView.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TouchRegion extends PopupMenu {
	public TouchRegion(View parent, int left, int top, int width, int height, int horizontalAlign, int verticalAlign) {
		super(parent, "", left, top, width, height, horizontalAlign, verticalAlign);
	}

	public final void setItems(Component[] items) {
		this.items = items;
		this.renderer = new StaticListView(this);
		this.refreshItems();
	}

	protected final int getBarHeight() {
		return 0;
	}

	protected final void paintButtons(Graphics g) {
	}

	public final boolean isPressAllowed(Point newPoint) {
		// Accepts presses on either soft key or inside the region, where the left and top edges
		// are excluded and the right and bottom edges included: left 10 and width 50 admit x 11 to
		// 60.
		if (!(this.isLeftSoftKey(newPoint) || this.isRightSoftKey(newPoint) || newPoint.x > this.left && newPoint.x <= this.left + this.width && newPoint.y > this.top && newPoint.y <= this.top + this.height)) {
			return false;
		}
		return true;
	}
}
