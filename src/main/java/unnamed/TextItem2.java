package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextItem2 extends Component {
	String text;
	int height;

	public TextItem2(String string) {
		this.text = string;
		this.height = this.getHeight();
	}

	public final int getWidth2() {
		return this.height;
	}

	public int getHeight() {
		return 2 * Drawing.smallFont.getHeight();
	}

	public boolean acceptsKey(int newHeight) {
		if (newHeight >= this.getHeight()) {
			this.height = newHeight;
			return true;
		}
		return false;
	}

	public void paint(Graphics g, int dx, int dy, int left, boolean selected, boolean pressed) {
		g.setFont(Drawing.smallFont);
		g.setColor(selected ? 0 : (pressed ? 5987163 : 9145227));
		String text = Strings.translate(this.text);
		g.drawString(text, dx, dy + (this.height + Drawing.smallFont.getHeight()) / 2, left | Graphics.BOTTOM);
	}

	public final String getLabel() {
		return this.text;
	}

	public final int getCursorOffset() {
		return Drawing.smallFont.stringWidth(Strings.translate(this.text));
	}
}
