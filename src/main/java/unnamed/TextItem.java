package unnamed;

public final class TextItem extends TextItem2 {
    public TextItem(String label) {
        super(label);
    }

    public final int getHeight() {
        return 3 * Drawing.smallFont.getHeight() / 2;
    }
}
