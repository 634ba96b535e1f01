/*
 * Menu entry whose minimum height is the small font's line height.
 */
package unnamed;

public class MenuItem extends TextItem {
	public MenuItem(String resName) {
		super(resName);
	}

	public final int getMinHeight() {
		return Drawing.smallFont.getHeight();
	}
}
