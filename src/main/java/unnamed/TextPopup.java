/*
 * Sizes a popup to its wrapped text, using the soft image height as the unit for margins and
 * padding. Any key press or pointer press calls onHide, which is empty here and not final, so
 * subclasses may override it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

/**
 * A centred box showing translated, wrapped text.
 * Key presses and taps call {@link #onHide()}.
 */
public class TextPopup implements View {
	private String text;

	/** Creates a popup with the given text. */
	public TextPopup(String text) {
		this.text = text;
	}

	public final void draw(Graphics c) {
		// Wrapping width is the screen width less one soft image height.
		int constraint = NaviMap.getScreen().getWidth() - NaviMap.getImages().getImage("soft").getHeight();
		String[] lines = Drawing.wrapText(Strings.translate(text), constraint, Drawing.smallFont);
		int textWidth = 0;
		for (int i = 0; i < lines.length; ++i) {
			int sw = Drawing.smallFont.stringWidth(lines[i]);
			if (sw > textWidth) {
				textWidth = sw;
			}
		}
		int w = textWidth + NaviMap.getImages().getImage("soft").getHeight() / 2;
		int h = lines.length * Drawing.smallFont.getHeight() + NaviMap.getImages().getImage("soft").getHeight() / 2;
		int p = NaviMap.getImages().getImage("soft").getHeight() / 4;
		int lx = NaviMap.getScreen().getWidth() / 2 - w / 2;
		int ly = NaviMap.getScreen().getHeight() / 2 - p - h / 2;
		Drawing.fillRectTiled(c, lx, ly, w, h, NaviMap.getImages() == null ? null : NaviMap.getImages().getImage("menuborder"), 15132390);
		c.setColor(0);
		// The outline sits one pixel outside the filled box.
		c.drawRect(lx - 1, ly - 1, w + 1, h + 1);
		c.setFont(Drawing.smallFont);
		c.setColor(5987163);
		// The first line's bottom is p plus one font height below the box top.
		int lineY = ly + p + Drawing.smallFont.getHeight();
		for (int i = 0; i < lines.length; ++i) {
			c.drawString(lines[i], lx + p, lineY, Graphics.LEFT | Graphics.BOTTOM);
			lineY += Drawing.smallFont.getHeight();
		}
	}

	public final void onKeyRelease(int keyCode, int action) {
	}

	public void onKeyPress(int keyCode, int action) {
		this.onHide();
	}

	public final void onPointerDrag(Point currentPoint) {
	}

	public final void onShow() {
	}

	public boolean onPointerPress(Point newPoint) {
		this.onHide();
		return true;
	}

	public void onHide() {
	}

	public final void reset() {
	}

	public final void onPointerRelease(Point newPoint) {
	}
}
