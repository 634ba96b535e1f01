/*
 * Menu item showing one translated line of text in the small font, centred vertically in a height
 * of at least two font lines that a list may stretch.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextItem extends Component {
	String text;
	int height;

	public TextItem(String text) {
		this.text = text;
		this.height = this.getMinHeight();
	}

	public final int getHeight() {
		return this.height;
	}

	public int getMinHeight() {
		return 2 * Drawing.smallFont.getHeight();
	}

	/**
	 * A height below the minimum is refused and the method returns false.
	 */
	public boolean setHeight(int newHeight) {
		if (newHeight >= this.getMinHeight()) {
			this.height = newHeight;
			return true;
		}
		return false;
	}

	public void paint(Graphics g, int x, int y, int align, boolean selected, boolean enabled) {
		g.setFont(Drawing.smallFont);
		g.setColor(selected ? 0 : (enabled ? 5987163 : 9145227));
		String text = Strings.translate(this.text);
		// Anchoring the bottom at y + (height + fontHeight) / 2 centres the text vertically:
		// height 30 with a 12-pixel font puts it from y + 9 to y + 21.
		g.drawString(text, x, y + (this.height + Drawing.smallFont.getHeight()) / 2, align | Graphics.BOTTOM);
	}

	public final String getLabel() {
		return this.text;
	}

	public final int getWidth() {
		return Drawing.smallFont.stringWidth(Strings.translate(this.text));
	}
}
