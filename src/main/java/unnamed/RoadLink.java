package unnamed;

import javax.microedition.lcdui.Graphics;

/** A piece of the links part of a 'D' answer (after the empty "[]"), same text as RoadSegment, other colour. */
final class RoadLink implements Drawable {
    final int layer;
    private final PolylineSprite line;

    RoadLink(RouteManager route, String part, int baseX, int baseY, int layer) {
        this.layer = layer;
        this.line = RoadSegment.parse(route, part, baseX, baseY, layer, 0xB01060E0);
    }

    public final void draw(Graphics g) {
        line.draw(g);
    }
}
