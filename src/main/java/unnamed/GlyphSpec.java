package unnamed;

final class GlyphSpec {
    final int x;
    final int y;
    final int z;
    final char type;
    final TileImage tile;

    private GlyphSpec(char symbol, int offsetX, int offsetY, int width, TileImage style, byte mode) {
        this.type = symbol;
        this.x = offsetX;
        this.y = offsetY;
        this.z = width;
        this.tile = style;
    }

    GlyphSpec(char symbol, int offsetX, int offsetY, int width, TileImage style) {
        this(symbol, offsetX, offsetY, width, style, (byte) 0);
    }
}
