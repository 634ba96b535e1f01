/*
 * List row for one search result, painting its text and, if present, a subtitle on a second line.
 * The row height starts at the minimum, and setHeight accepts only values at or above it. When the
 * row is selected, its lines shift left by selectedOffset or leftOffset and use other colours.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

public final class SearchResultItem extends Component {
	SearchResult result;
	int height;
	String subtitle;
	int leftOffset;
    int selectedOffset;
	long pressTime;
	long releaseTime;
	/**
	 * Top y of the last paint call.
	 */
	int y;

	public SearchResultItem(SearchResult entry) {
		this.result = entry;
		this.subtitle = result.getSubtitle();
		this.height = this.getMinHeight();
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getMinHeight() {
		if (this.subtitle != null) {
			// With a subtitle the minimum is 2.5 font heights: a 16 pixel font gives 24 + 16 = 40.
			return 3 * Drawing.smallFont.getHeight() / 2 + Drawing.smallFont.getHeight();
		}
		return Drawing.smallFont.getHeight();
	}

	public final boolean setHeight(int newHeight) {
		if (newHeight >= this.getMinHeight()) {
			this.height = newHeight;
			return true;
		}
		return false;
	}

	public final void paint(Graphics g, int x, int y, int align, boolean selected, boolean enabled) {
		this.y = y;
		int leftPad = NaviMap.getImages().getImage("menuborder").getWidth() / 2;
		g.setFont(Drawing.smallFont);
		g.setColor(selected ? 0 : 5987163);
		if (this.subtitle != null) {
			// Leftover height is split into thirds: height 40 with font 16 gives space 2, the
			// title bottom at y+18 and the subtitle bottom at y+36.
			int space = (this.height - Drawing.smallFont.getHeight() - Drawing.smallFont.getHeight()) / 3;
			int ty = y + space + Drawing.smallFont.getHeight();
			g.drawString(this.result.getText(), leftPad - (selected ? this.selectedOffset : 0), ty, Graphics.LEFT | Graphics.BOTTOM);
			ty = ty + space + Drawing.smallFont.getHeight();
			g.setFont(Drawing.smallFont);
			g.setColor(selected ? 36877 : 9145227);
			// A subtitle too wide for the screen minus the border image starts at the left pad and
			// shifts by leftOffset; otherwise it is right-aligned at x.
			if (Drawing.smallFont.stringWidth(this.subtitle) > NaviMap.getScreen().getWidth() - NaviMap.getImages().getImage("menuborder").getWidth()) {
				g.drawString(this.subtitle, leftPad - (selected ? this.leftOffset : 0), ty, Graphics.LEFT | Graphics.BOTTOM);
			} else {
				g.drawString(this.subtitle, x, ty, Graphics.RIGHT | Graphics.BOTTOM);
			}
		} else {
			// Without a subtitle, the text is centred vertically in the row.
			g.drawString(this.result.getText(), leftPad - (selected ? this.selectedOffset : 0), y + (this.height + Drawing.smallFont.getHeight()) / 2, Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	public final boolean isSelectable() {
		return true;
	}

	public final String getLabel() {
		return this.result.text;
	}

	public final int getWidth() {
		// Four fifths of the screen width, e.g. 192 on a 240 pixel screen.
		return 4 * NaviMap.getScreen().getWidth() / 5;
	}
}
