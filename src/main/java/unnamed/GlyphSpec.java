package unnamed;

final class GlyphSpec {
    final int offsetX;
    final int offsetY;
    final int width;
    final char symbol;
    final TileImage style;

    private GlyphSpec(char symbol, int offsetX, int offsetY, int width, TileImage style, byte mode) {
        this.symbol = symbol;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.style = style;
    }

    GlyphSpec(char symbol, int offsetX, int offsetY, int width, TileImage style) {
        this(symbol, offsetX, offsetY, width, style, (byte) 0);
    }
}
