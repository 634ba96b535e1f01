/*
 * Draws a map scale bar centred at the bottom of the map view, choosing a distance step that fits
 * the available width at the view's zoom and map Y. It converts the available pixels to meters,
 * picks a step, converts that step back to pixels and draws a labelled bar of that length.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

final class ScaleBar implements Drawable {
	private final MapCanvas view;

	ScaleBar(MapCanvas view) {
		this.view = view;
	}

	public final void draw(Graphics g) {
		g.setFont(Drawing.smallFont);
		int step = MapCanvas.getDistanceSteps()[0];
		// Available length is the shorter screen side minus two soft image widths and a quarter of
		// the soft image height.
		int range = Math.min(MapCanvas.screenWidthOf(view), MapCanvas.screenHeightOf(view)) - 2 * NaviMap.getImages().getImage("soft").getWidth() - NaviMap.getImages().getImage("soft").getHeight() / 4;
		long metersInRange = GeoUtils.pixelsToMeters(range, MapCanvas.zoomOf(view), MapCanvas.mapYOf(view));
		// Keeps the last step before the first one whose value, shifted left 16 bits, exceeds
		// metersInRange; the first step is used even if none fits.
		for (int i = 0; i < MapCanvas.getDistanceSteps().length && (long) MapCanvas.getDistanceSteps()[i] << 16 <= metersInRange; ++i) {
			step = MapCanvas.getDistanceSteps()[i];
		}
		int pw = GeoUtils.metersToPixels(step, MapCanvas.zoomOf(view), MapCanvas.mapYOf(view));
		g.setColor(13421772);
		int barHeight = Drawing.smallFont.getHeight();
		// The bar sits 5 pixels above the bottom edge and is one font height tall, with end ticks
		// rising 5 more pixels.
		g.fillRect((MapCanvas.screenWidthOf(view) - pw) / 2, MapCanvas.screenHeightOf(view) - barHeight - 5, pw, barHeight);
		g.setColor(5987163);
		g.drawRect((MapCanvas.screenWidthOf(view) - pw) / 2, MapCanvas.screenHeightOf(view) - barHeight - 5, pw, barHeight);
		g.drawLine((MapCanvas.screenWidthOf(view) - pw) / 2, MapCanvas.screenHeightOf(view) - barHeight - 5, (MapCanvas.screenWidthOf(view) - pw) / 2, MapCanvas.screenHeightOf(view) - barHeight - 10);
		g.drawLine((MapCanvas.screenWidthOf(view) + pw) / 2, MapCanvas.screenHeightOf(view) - barHeight - 5, (MapCanvas.screenWidthOf(view) + pw) / 2, MapCanvas.screenHeightOf(view) - barHeight - 10);
		g.setColor(0);
		// Whole kilometres print as km, so 2000 gives 2 km while 500 gives 500 m.
		g.drawString(step % 1000 == 0 ? new StringBuffer().append(Integer.toString(step / 1000)).append(" ").append(Strings.translate("km")).toString() : new StringBuffer().append(Integer.toString(step)).append(" ").append(Strings.translate("m")).toString(), MapCanvas.screenWidthOf(view) / 2, MapCanvas.screenHeightOf(view) - 5, Graphics.HCENTER | Graphics.BOTTOM);
	}
}
