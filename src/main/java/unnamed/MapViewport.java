/*
 * Screen view of the map: corner points, conversion of a map point to screen coordinates, centre,
 * zoom and screen size.
 */
package unnamed;

public interface MapViewport {
	public MapPoint getBottomLeft();

	public MapPoint getTopRight();

	public int screenXOf(MapPoint point);

	public int screenYOf(MapPoint point);

	public long getMapX();

	public long getMapY();

	public int getZoom();

	public int getScreenWidth();

	public int getScreenHeight();
}
