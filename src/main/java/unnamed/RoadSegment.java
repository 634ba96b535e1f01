package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A piece of the route line from a 'D' answer: "x,y,dx1,dy1,dx2,dy2...]", pixel offsets at zoom
 * layer from the lower-left corner of tile (baseX, baseY), then the steps; Y grows northwards.
 */
final class RoadSegment implements Drawable {
    final int layer;
    private final PolylineSprite line;

    RoadSegment(RouteManager route, String part, int baseX, int baseY, int layer) {
        this.layer = layer;
        this.line = parse(route, part, baseX, baseY, layer, 0xB0D01010);
    }

    public final void draw(Graphics g) {
        line.draw(g);
    }

    static PolylineSprite parse(RouteManager route, String part, int baseX, int baseY, int layer, int color) {
        // Takes the text up to the first ']' and splits it on commas. The first pair is the start
        // offset, and the remaining pairs are steps.
        String[] values = GeoUtils.splitQuoted(part.substring(0, part.indexOf(']')), 0, ',');
        int x = Integer.parseInt(values[0]);
        int y = Integer.parseInt(values[1]);
        // Number of steps; for example, 6 values give 2 steps. An odd trailing value is ignored.
        int[] dx = new int[values.length / 2 - 1];
        int[] dy = new int[dx.length];
        for (int i = 0; i < dx.length; ++i) {
            dx[i] = Integer.parseInt(values[2 * i + 2]);
            dy[i] = Integer.parseInt(values[2 * i + 3]);
        }
        // Folds the offset into 128-pixel tiles; for example, x=300 gives column baseX+2 and
        // offset 44.
        MapPoint anchor = new MapPoint(baseX + x / 128, x % 128, baseY + y / 128, y % 128, layer);
        return new PolylineSprite(route.map, anchor, dx, dy, color);
    }
}
