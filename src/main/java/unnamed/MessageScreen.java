/*
 * Full-screen text view with an optional title bar and up to two soft buttons; subclasses complete
 * it by supplying onConfirm and onCancel. draw paints a tiled background, the title, then the
 * lines. When the lines fit they are centred vertically; otherwise they are clipped to the
 * viewport and shifted by scrollOffset plus the live dragDelta. Key presses step scrollOffset by
 * 10 pixels, and a pointer drag updates dragDelta, which onPointerRelease folds into scrollOffset.
 * The soft image height sets the title bar and the bottom margin, and it is zero when images are
 * missing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import su.draravex.j2me.NaviMap;

public abstract class MessageScreen implements View {
	private String[] items;
	private String title;
	private String leftLabel;
	private String rightLabel;
	private int screenWidth;
	private int screenHeight;
	private int alignment;
	/**
	 * Point of the current press, or null; it drives the pressed look of the soft buttons and the
	 * tap test on release.
	 */
	private Point pressPoint;
	/**
	 * Y of the top of the first line in scrolled mode; it starts at softKeyHeight, so the first
	 * line sits right under the title bar.
	 */
	private int scrollOffset;
	/**
	 * Pending drag offset, added to scrollOffset while drawing and merged into it on release.
	 */
	private int dragDelta;

	public MessageScreen(String[] items, String title, String leftLabel, String rightLabel, int alignment) {
		this.items = items;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		this.title = title;
		this.alignment = alignment;
		// Screen size is cached here and refreshed by reset; the soft key hit tests and the button
		// layout use these cached values.
		this.screenWidth = NaviMap.getScreen().getWidth();
		this.screenHeight = NaviMap.getScreen().getHeight();
		this.scrollOffset = softKeyHeight();
	}

	public MessageScreen(String[] items, String leftLabel, String rightLabel) {
		this(items, null, leftLabel, rightLabel, Graphics.HCENTER);
	}

	public static MessageScreen ofItems(String[] items) {
		// No soft button is drawn, since both labels are null.
		return new PlainMessageScreen(items, null, null);
	}

	public final void onHide() {
	}

	public abstract void onConfirm();

	public abstract void onCancel();

	public final void reset() {
		this.screenWidth = NaviMap.getScreen().getWidth();
		this.screenHeight = NaviMap.getScreen().getHeight();
	}

	public final void onShow() {
	}

	public final void draw(Graphics g) {
		Image background = NaviMap.getImages() == null ? null : NaviMap.getImages().getImage("menuborder");
		// Falls back to a plain fill colour when the image set is not loaded.
		Drawing.fillRectTiled(g, 0, 0, NaviMap.getScreen().getWidth(), NaviMap.getScreen().getHeight(), background, 15132390);
		if (this.items == null || this.items.length <= 0) {
			// nothing to draw
		} else {
			g.setFont(Drawing.smallFont);
			this.drawTitle(g);
			g.setColor(0);
			int centerX = NaviMap.getScreen().getWidth() / 2;
			// LEFT and RIGHT anchor the text 15 pixels from that edge; any other alignment keeps
			// the horizontal centre.
			switch (this.alignment) {
				case Graphics.LEFT: {
					centerX = 15;
					break;
				}
				case Graphics.RIGHT: {
					centerX = NaviMap.getScreen().getWidth() - 15;
				}
			}
			if (this.contentHeight() <= this.viewportHeight()) {
				int menuVisibleItems = 2;
				// Anchors are the bottom of each line, so this puts the block's top at (height -
				// n*fh)/2: with height 320, font 20 and 3 lines, startY is 150 and the lines
				// occupy 130 to 190, centred on 160.
				int startY = (NaviMap.getScreen().getHeight() + (menuVisibleItems - this.items.length) * Drawing.smallFont.getHeight()) / 2;
				for (int i = 0; i < this.items.length; ++i) {
					g.drawString(Strings.translate(this.items[i]), centerX, startY, this.alignment | Graphics.BOTTOM);
					startY += Drawing.smallFont.getHeight();
				}
			} else {
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipWidth = g.getClipWidth();
				int clipHeight = g.getClipHeight();
				// Clip to the band between the title bar and the soft buttons, so scrolled lines
				// never overdraw them.
				g.setClip(0, softKeyHeight(), NaviMap.getScreen().getWidth(), this.viewportHeight());
				int startY = this.scrollOffset + this.dragDelta;
				for (int i = 0; i < this.items.length; ++i) {
					// Advancing before drawing makes the first line's bottom scrollOffset +
					// dragDelta + fh, so its top sits at the offset itself.
					startY += Drawing.smallFont.getHeight();
					// Lines wholly above the viewport, or more than a line below it, are skipped;
					// the clip trims partly visible ones.
					if (startY <= softKeyHeight() || startY >= softKeyHeight() + this.viewportHeight() + Drawing.smallFont.getHeight())
						continue;
					g.drawString(Strings.translate(this.items[i]), centerX, startY, this.alignment | Graphics.BOTTOM);
				}
				// Restore the caller's clip, so the soft buttons drawn next are not cut off.
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
		this.drawSoftButtons(g);
	}

	private void drawTitle(Graphics g) {
		if (this.title != null && this.title.length() > 0) {
			Image titleBackground = NaviMap.getImages() == null ? null : NaviMap.getImages().getImage("menuborderb");
			Drawing.fillRectTiled(g, 0, 0, this.screenWidth, softKeyHeight(), titleBackground, 5263440);
			g.setColor(16777215);
			// The bottom anchor at (bar + fh)/2 centres the text vertically: a 40 pixel bar and a
			// 20 pixel font give 30, so the text spans 10 to 30.
			g.drawString(Strings.translate(this.title), this.screenWidth / 2, (softKeyHeight() + Drawing.smallFont.getHeight()) / 2, Graphics.HCENTER | Graphics.BOTTOM);
			Drawing.drawSeparator(g, 0, this.screenWidth, softKeyHeight());
		}
	}

	private void drawSoftButtons(Graphics g) {
		if (NaviMap.getImages() != null) {
			Image softImage = NaviMap.getImages().getImage("soft");
			Image pressedImage = NaviMap.getImages().getImage("softover");
			// Offset that centres the label vertically within the button image.
			int textOffset = (softImage.getHeight() - Drawing.smallFont.getHeight()) / 2;
			int halfWidth = softImage.getWidth() / 2;
			// A button shows its pressed image while the current press point lies on it.
			boolean leftPressed = this.pressPoint != null && this.isOnLeftSoftKey(this.pressPoint);
			boolean rightPressed = this.pressPoint != null && this.isOnRightSoftKey(this.pressPoint);
			if (this.leftLabel != null) {
				if (leftPressed) {
					g.drawImage(pressedImage, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				} else {
					g.drawImage(softImage, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				}
			}
			if (this.rightLabel != null) {
				// the right button is the left button image mirrored
				if (rightPressed) {
					g.drawRegion(pressedImage, 0, 0, pressedImage.getWidth(), pressedImage.getHeight(), Sprite.TRANS_MIRROR, this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
				} else {
					g.drawRegion(softImage, 0, 0, softImage.getWidth(), softImage.getHeight(), Sprite.TRANS_MIRROR, this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
			g.setColor(16777215);
			if (this.leftLabel != null) {
				// Labels are centred half an image width in from each screen edge, over their
				// buttons.
				g.drawString(Strings.translate(this.leftLabel), halfWidth, this.screenHeight - textOffset, Graphics.HCENTER | Graphics.BOTTOM);
			}
			if (this.rightLabel != null) {
				g.drawString(Strings.translate(this.rightLabel), this.screenWidth - halfWidth, this.screenHeight - textOffset, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

	/**
	 * Height of the soft button image, used both as the title bar height and as the reserved
	 * bottom band; it is 0 when images are absent.
	 */
	private static int softKeyHeight() {
		if (NaviMap.getImages() != null && NaviMap.getImages().getImage("soft") != null) {
			return NaviMap.getImages().getImage("soft").getHeight();
		}
		return 0;
	}

	private int contentHeight() {
		if (this.items != null && this.items.length > 0) {
			return Drawing.smallFont.getHeight() * this.items.length;
		}
		return 0;
	}

	private int viewportHeight() {
		// Screen height minus a title band and a button band, each the soft image height: 320
		// minus 40 and 40 gives 240.
		return NaviMap.getScreen().getHeight() - softKeyHeight() - (NaviMap.getImages() == null || NaviMap.getImages().getImage("soft") == null ? 0 : NaviMap.getImages().getImage("soft").getHeight());
	}

	public final void onKeyPress(int keyCode, int action) {
		switch (action) {
			case Canvas.UP:
			case Canvas.LEFT: {
				// Up and left move the content down while its top is still above the title bar's
				// bottom edge.
				if (this.scrollOffset < softKeyHeight()) {
					this.scrollOffset += 10;
				}
				break;
			}
			case Canvas.RIGHT:
			case Canvas.DOWN: {
				// Down and right move the content up while its bottom, scrollOffset +
				// contentHeight, still lies below the viewport bottom.
				if (softKeyHeight() + this.viewportHeight() - this.scrollOffset < this.contentHeight()) {
					this.scrollOffset -= 10;
				}
				break;
			}
			// These two action values map to confirm and cancel.
			case Integer.MIN_VALUE: {
				this.onConfirm();
				break;
			}
			case Integer.MAX_VALUE: {
				this.onCancel();
			}
		}
		// Repaints after every key, even one that changed nothing.
		NaviMap.getScreen().repaint();
	}

	public final void onKeyRelease(int keyCode, int action) {
	}

	public final void onPointerDrag(Point currentPoint) {
		if (this.pressPoint != null) {
			this.dragDelta = currentPoint.y - this.pressPoint.y;
			// Clamp so the content top never drops below the title bar.
			if (this.scrollOffset + this.dragDelta > softKeyHeight()) {
				this.dragDelta = softKeyHeight() - this.scrollOffset;
			}
			// Clamp so the content bottom never rises above the viewport bottom; this second clamp
			// wins if both apply.
			if (this.scrollOffset + this.dragDelta + this.contentHeight() < softKeyHeight() + this.viewportHeight()) {
				this.dragDelta = softKeyHeight() + this.viewportHeight() - this.contentHeight() - this.scrollOffset;
			}
			NaviMap.getScreen().repaint();
		}
	}

	public final boolean onPointerPress(Point newPoint) {
		this.pressPoint = newPoint;
		NaviMap.getScreen().repaint();
		return true;
	}

	public final void onPointerRelease(Point newPoint) {
		// The drag is committed even when the gesture ends up as a soft key tap.
		this.scrollOffset += this.dragDelta;
		this.dragDelta = 0;
		// A soft key fires only when both the press and the release land on the same key; sliding
		// off it cancels the tap.
		if (this.pressPoint != null && this.isOnLeftSoftKey(this.pressPoint) && this.isOnLeftSoftKey(newPoint)) {
			this.onConfirm();
		} else if (this.pressPoint != null && this.isOnRightSoftKey(this.pressPoint) && this.isOnRightSoftKey(newPoint)) {
			this.onCancel();
		}
		this.pressPoint = null;
		NaviMap.getScreen().repaint();
	}

	private boolean isOnLeftSoftKey(Point point) {
		Image softImage = NaviMap.getImages().getImage("soft");
		// Hit areas are one soft image width from each lower corner, measured with the cached
		// screen size.
		if (point.x < softImage.getWidth() && point.y > this.screenHeight - softImage.getHeight()) {
			return true;
		}
		return false;
	}

	private boolean isOnRightSoftKey(Point point) {
		Image softImage = NaviMap.getImages().getImage("soft");
		if (point.x > this.screenWidth - softImage.getWidth() && point.y > this.screenHeight - softImage.getHeight()) {
			return true;
		}
		return false;
	}
}
