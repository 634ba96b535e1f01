package unnamed;

public class MenuItem extends TextItem2 {
	public MenuItem(String resName) {
		super(resName);
	}

	public final int getHeight() {
		return Drawing.smallFont.getHeight();
	}
}
