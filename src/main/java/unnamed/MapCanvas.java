package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import su.draravex.j2me.NaviMap;

public final class MapCanvas
        implements View, MapViewport, RouteListener {

    // ---- Static geographic bounds ----

    /** Smallest map X coordinate the view may be panned to. */
    private static long minX = 6 * ScaleTable.scales[3];
    /** Largest map X coordinate the view may be panned to. */
    private static long maxX = 16 * ScaleTable.scales[3];
    /** Smallest map Y coordinate the view may be panned to. */
    private static long minY = 9 * ScaleTable.scales[3];
    /** Largest map Y coordinate the view may be panned to. */
    private static long maxY = 13 * ScaleTable.scales[3];

    /** Distance steps handed out through {@link #getDistanceSteps()}. */
    private static final int[] distanceSteps = {
        10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 100, 125, 150, 200, 250, 300, 350,
        400, 450, 500, 600, 750,
        1000, 1500, 2000, 3000, 4000, 5000, 6000, 7000, 8000,
        10000, 12000, 15000, 20000, 25000, 30000, 40000, 50000, 75000,
        100000, 150000, 200000, 300000, 500000, 600000, 750000, 1000000, 2000000
    };

    // ---- Pan / drag state ----
    private int panOffsetX = 0;
    private int panOffsetY = 0;

    // ---- Rendering buffer ----

    private Image buffer;
    private final Object bufferLock = new Object();

    // ---- POI list ----
    private final Vector pois;


    /**
     * The {@link View} that currently receives pointer and key events.
     * Defaults to {@code this} (the map canvas itself); switched to a popup
     * menu or the routing error dialog while one of them is open.
     */
    private View activeLayer;

    /**
     * The background threads
     */
    private RenderQueueThread renderQueue;
    private MapRefreshThread refreshThread;

    /**
     * Committed view centre: X in raw map coordinate units
     * ({@link ScaleTable#scales} units per 128-pixel tile).
     */
    private long mapX;
    /**
     * Committed view centre: Y in raw map coordinate units.
     */
    private long mapY;

    // ---- Zoom / size ----

    /** Committed zoom level (3–17). */
    private int mapZoom;

    /** Current drawing surface width in pixels; updated on resize/rotation. */
    private int screenWidth;
    /** Current drawing surface height in pixels; updated on resize/rotation. */
    private int screenHeight;

    private final PositionMarker positionMarker;
    /** Cached tiles, keyed by themselves. */
    private final Hashtable tiles;


    private final ScaleBar scaleBar;
    private final ProgressStatusBar statusBar;
    private final MainMenu mainMenu;

    private final RouteManager routeManager;
    private View routeOverlay;

    /**
     * Overlays drawn on top of the map, in drawing order.
     */
    private final Vector layers;
    /**
     * The zoom slider. Synced to {@link #mapZoom} on every commit.
     */
    private ZoomSlider zoomSlider;
    private boolean jamsEnabled;

    private boolean tracking;

    /** Pointer-down position in screen coordinates; non-null while a tap or drag gesture is active. */
    private Point dragStart;
    /** Most recent drag position in screen coordinates; non-null while a drag is in progress. */
    private Point dragEnd;
    /** Point set from outside; cleared on every pointer release. */
    private Point selectedPoint;

    /** Soft key labels; switched while the route popup menu is open. */
    private String leftKeyLabel = "menu";
    private String rightKeyLabel = "search";

    // ---- Constructor ----

    /**
     * Constructs the map view and wires up all overlays and tile infrastructure.
     *
     * @param startX     initial X in map coordinate units
     * @param startY     initial Y in map coordinate units
     * @param startZoom  initial zoom level
     * @param jamsEnabled initial state of the traffic-jams layer
     * @param tracking   initial tracking mode flag
     */
    public MapCanvas(final long startX, final long startY, final int startZoom,
                     final boolean jamsEnabled,
                     final boolean tracking) {
        this.refreshThread = new MapRefreshThread(this);
        this.renderQueue = new RenderQueueThread(this);

        this.jamsEnabled = jamsEnabled;
        this.tracking = tracking;

        // Read routing URL from manifest and create the route manager.
        String routingUrl = NaviMap.getMidlet().getAppProperty("routing-url");
        this.routeManager = new RouteManager(this, routingUrl);
        this.routeManager.setListener(this);

        this.activeLayer = this;

        this.mapZoom = startZoom;
        this.mapX = startX;
        this.mapY = startY;
        this.screenWidth = NaviMap.getScreen().getWidth();
        this.screenHeight = NaviMap.getScreen().getHeight();

        this.tiles = new Hashtable();

        // Create overlays before building the layer list.
        this.mainMenu = new MainMenu(this);
        this.scaleBar = new ScaleBar(this);
        this.statusBar = new ProgressStatusBar(NaviMap.getScreen());
        this.zoomSlider = new ZoomSlider(this, 3, 17, mapZoom);
        this.positionMarker = new PositionMarker(this);

        NaviMap.registerLocationListener(positionMarker);

        this.layers = new Vector();
        // The order of the layers is the drawing order, so the main menu is painted over the
        // others; popups added later are painted above it.
        this.layers.addElement(new CrossIconPainter(this));
        this.layers.addElement(statusBar);
        this.layers.addElement(zoomSlider);
        this.layers.addElement(scaleBar);
        this.layers.addElement(mainMenu);
        this.pois    = new Vector();

    }

    // ---- Buffer management ----

    /**
     * Rebuilds the offscreen map buffer when the surface size changes
     * (e.g., on rotation or initialization).
     */
    private void rebuildBuffer() {
        synchronized (bufferLock) {
            // A first buffer gets only the grid; tiles are requested only when the size changes.
            if (buffer == null) {
                buffer = Image.createImage(screenWidth, screenHeight);
                drawGrid(buffer.getGraphics(), this.mapX, this.mapY, this.mapZoom);
            } else if (buffer.getWidth() != screenWidth
                    || buffer.getHeight() != screenHeight) {
                // Drops this reference before allocating, so the old image is not kept alive
                // during createImage.
                buffer = null;
                buffer = Image.createImage(screenWidth, screenHeight);
                drawGrid(buffer.getGraphics(), this.mapX, this.mapY, this.mapZoom);
                this.requestTiles(false, null);
            }
        }
    }

    public final void requestRefresh() {
        refreshThread.requestRefresh();
    }

    /** Stops the background workers and the route manager. */
    public final void onHide() {
        refreshThread.stop();
        renderQueue.stop();
        routeManager.stop();
    }

    public final void setTrackedPoint(long x, long y) {
        positionMarker.x = x;
        positionMarker.y = y;
    }
    public final long getTrackedX() { return positionMarker.x; }
    public final long getTrackedY() { return positionMarker.y; }

    public final void setView(final int newZoom, final long newX, final long newY) {
        Rect[] stale;
        synchronized (bufferLock) {
            int dz = newZoom - mapZoom;
            int scale = ScaleTable.scales[mapZoom];
            // The shift applies to the difference, so this is the centre's move in old-zoom
            // pixels. With scale 1000 and newX 500 units right of mapX, the buffer moves 64 px
            // left. Y has the opposite sign because map Y grows upward while screen Y grows
            // downward.
            panOffsetX -= (int) ((newX - mapX << 7) / scale);
            panOffsetY += (int) ((newY - mapY << 7) / scale);

            stale = getClippedAreas(panOffsetX, panOffsetY, dz);

            mapX = newX;
            mapY = newY;
            mapZoom = newZoom;
            zoomSlider.setValue(mapZoom);
            this.redrawShifted(panOffsetX, panOffsetY, dz);
            panOffsetX = 0;
            panOffsetY = 0;
            routeManager.refreshBounds();
            NaviMap.getScreen().repaint();
        }
        // Outside the lock because serviceRepaints waits for draw(), which takes bufferLock. Tiles
        // are requested once the committed view has been painted.
        NaviMap.getScreen().serviceRepaints();
        requestTiles(false, stale);
    }

    public final void zoomTo(final int targetZoom) {
        // Targets outside 3–17 are ignored.
        if (3 <= targetZoom
                && targetZoom <= 17) {
            zoomBy(targetZoom - mapZoom);
        }
    }

    public final void zoomStep(final boolean zoomIn) {
        if (zoomIn
                && mapZoom < 17) {
            zoomBy(1);
        } else if (!zoomIn
                && mapZoom > 3) {
            zoomBy(-1);
        }
    }

    public final long getMapX() {
        return mapX;
    }

    public final long getMapY() {
        return mapY;
    }

    public final int getZoom() {
        return mapZoom;
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    public final boolean isJamsEnabled() {
        return jamsEnabled;
    }

    public final boolean isTracking() {
        return tracking;
    }

    public final ProgressStatusBar getStatusBar() {
        return statusBar;
    }

    /** Toggles the traffic-jams layer and requests the tiles of the view again. */
    public final void toggleJams() {
        jamsEnabled = !jamsEnabled;
        requestTiles(false, null);
    }

    public final void toggleTracking() {
        tracking = !tracking;
        if (tracking) {
            positionMarker.centerMap();
        }
    }

    public final void followTrack() {
        // Coordinates of 0 or below mean there is no position; only a repaint follows.
        if (positionMarker.x > 0
                && positionMarker.y > 0) {
            int newZoom = positionMarker.map.mapZoom;
            if (positionMarker.accuracy > 0) {
                // Stops at the first level whose next level would make the accuracy radius at
                // least half the screen width; ends at 17 if none does. The current zoom is kept
                // when accuracy is 0 or less.
                for (newZoom = 3; newZoom < 17; ++newZoom) {
                    if (GeoUtils.metersToPixels(positionMarker.accuracy, newZoom + 1, positionMarker.y) >= positionMarker.map.screenWidth / 2) {
                        break;
                    }
                }
            }

            positionMarker.map.setView(newZoom, positionMarker.x, positionMarker.y);
        } else {
            NaviMap.getScreen().repaint();
        }
    }

    public final boolean hasPosition() {
        return positionMarker.isValid();
    }

    public final TileImage getTile(final int column,
            final int row,
            final int zoom) {
        // The lookup uses a fresh key, so it finds a cached tile only if TileImage equality and
        // hash depend on column, row and zoom alone.
        return (TileImage) tiles.get(new TileImage(column, row, zoom));
    }

    public final void putTile(final TileImage tileImg) {
        TileImage prev;

        prev = (TileImage) tiles.put(tileImg, tileImg);
        // Putting the same instance again keeps its image; an equal but different tile releases
        // the old one's image.
        if (prev != null
                && prev != tileImg) {
            prev.releaseImage();
        }
    }

    // ---- Tile request bookkeeping ----

    /**
     * Works out the tiles that cover the screen, queues loaded ones that lie in
     * {@code stale} for redrawing and asks the midlet to load the others.
     *
     * @param force         passed on to {@link TileImage#shouldRefresh}
     * @param stale         regions to redraw, or {@code null} for the whole screen
     */
    public final void requestTiles(final boolean force,
            Rect[] stale) {
        long scale = ScaleTable.scales[mapZoom];
        int centerTileX = (int) (mapX / scale);
        int centerTileY = (int) (mapY / scale);
        // screenLeftX and screenTopY are the screen position of the centre tile's left and top
        // edges; rows grow upward, hence the +1 for the top. With width 240, scale 1000 and mapX
        // 5500, the centre column 5 starts at 120 - 64 = 56, so columns 4..6 cover x -72..312.
        int screenLeftX = (int) (screenWidth / 2 + ((long) (centerTileX * scale) - mapX << 7) / scale);
        int screenTopY = (int) (screenHeight / 2 - ((long) ((centerTileY + 1) * scale) - mapY << 7) / scale);
        int extraTilesRight = screenWidth - screenLeftX > 128 ? (screenWidth - screenLeftX) / 128 : 0;
        int minTileX = centerTileX - (screenLeftX > 0 ? (screenLeftX % 128 == 0 ? screenLeftX / 128 : 1 + screenLeftX / 128) : 0);
        int maxTileX = centerTileX + extraTilesRight;
        int extraTilesBottom = screenTopY > 0 ? (screenTopY % 128 == 0 ? screenTopY / 128 : 1 + screenTopY / 128) : 0;
        int minTileY = centerTileY - (screenHeight - screenTopY > 128 ? (screenHeight - screenTopY) / 128 : 0);
        // maxTileY is the topmost row and is derived from the space above the centre tile;
        // minTileY comes from the space below it.
        int maxTileY = centerTileY + extraTilesBottom;

        if (stale == null) {
            // The second slot stays null, so only the whole screen is tested.
            stale = new Rect[2];
            stale[0] = new Rect(0, 0, screenWidth, screenHeight);
        }

        Vector requestsBatch = new Vector();

        for (int x = minTileX; x <= maxTileX; ++x) {
            for (int y = minTileY; y <= maxTileY; ++y) {
                TileImage tile = this.getTile(x, y, this.mapZoom);
                if (tile == null) {
                    if (this.jamsEnabled && this.mapZoom >= 7) {
                        requestsBatch.addElement(new TileKey(x, y, this.mapZoom, (byte) 0));
                    } else {
                        requestsBatch.addElement(new TileKey(x, y, this.mapZoom, (byte) 1));
                    }
                } else if (this.jamsEnabled && !tile.hasData() && tile.shouldRefresh(force)) {
                    requestsBatch.addElement(new TileKey(x, y, this.mapZoom, (byte) 0));
                } else if (!tile.hasData()) {
                    requestsBatch.addElement(new TileKey(x, y, this.mapZoom, (byte) 1));
                } else if (this.jamsEnabled && tile.shouldRefresh(force)) {
                    requestsBatch.addElement(new TileKey(x, y, this.mapZoom, (byte) 2));
                }

                // Only tiles that already have data are drawn, and only if their 128 px square
                // meets a stale region. screenLeftX and screenTopY are reused here since the range
                // is already fixed.
                if (tile != null
                        && tile.hasData()) {
                    screenLeftX = (int) (screenWidth / 2 + ((long) (tile.getColumn() * scale) - mapX << 7) / scale);
                    screenTopY = (int) (screenHeight / 2 - ((long) ((tile.getRow() + 1) * scale) - mapY << 7) / scale);
                    if (stale[0].intersects(screenLeftX, screenTopY, screenLeftX + 128, screenTopY + 128)
                            || stale[1] != null
                            && stale[1].intersects(screenLeftX, screenTopY, screenLeftX + 128, screenTopY + 128)) {
                        this.queueTile(tile);
                    }
                }
            }
        }

        // Purging happens only when something has to be loaded, just before the batch goes out.
        if (requestsBatch.size() > 0) {
            this.purgeTiles();
            NaviMap.getMidlet().loadTiles(requestsBatch);
        }

    }

    /**
     * Tiles close to the screen but not on it release their image; tiles farther
     * away or of another zoom level are cleared.
     */
    private void purgeTiles() {
        Enumeration e;
        TileImage tile;
        TileCoords coords;
        long scale;
        int screenX;
        int screenY;

        // Locks the table, which putTile updates without taking this lock. Tiles are never removed
        // here, only emptied.
        synchronized (this.tiles) {
            e = this.tiles.elements();

            while (e.hasMoreElements()) {
                tile = (TileImage) e.nextElement();
                coords = tile.getCoords();
                boolean isOnScreen = false;
                if (coords.zoom == this.mapZoom) {
                    scale = ScaleTable.scales[this.mapZoom];
                    screenX = (int) (screenWidth / 2 + (((long) coords.column * scale) - mapX << 7) / scale);
                    screenY = (int) (screenHeight / 2 - (((long) (coords.row + 1) * scale) - mapY << 7) / scale);
                    // The tile's right and bottom edges lie within 64 px of the screen. For
                    // example, a tile at x = -150 is out of view but inside this margin, so it
                    // keeps its entry and only releases its image.
                    isOnScreen = screenX > -192 && screenX < screenWidth + 64 && screenY > -192 && screenY < screenHeight + 64;
                }

                if (isOnScreen) {
                    if (!this.isTileInView(tile.getCoords())) {
                        tile.releaseImage();
                    }
                } else {
                    tile.clear();
                }
            }

        }
    }

    public final boolean isTileInView(final TileCoords coords) {
        if (coords.zoom != this.mapZoom) {
            return false;
        } else {
            long scale = ScaleTable.scales[this.mapZoom];
            int screenX = (int) (screenWidth / 2 + (((long) coords.column * scale) - mapX << 7) / scale);
            int screenY = (int) (screenHeight / 2 - (((long) (coords.row + 1) * scale) - mapY << 7) / scale);
            // True when any pixel of the 128 px square overlaps the screen.
            return screenX > -128 && screenX < screenWidth && screenY > -128 && screenY < screenHeight;
        }
    }

    /**
     * Returns one or two rectangles describing which pixels of the new canvas
     * face will be blank after shifting the cached buffer by {@code (dx, dy)}
     * for a zoom delta of {@code dz}.
     *
     * <p>When a zoom change occurs ({@code dz != 0}) or the shift reaches the
     * screen dimensions the whole canvas is returned.  For a simple pan the
     * result contains the strip(s) along the exposed edges.
     *
     * @param dx pending horizontal pan offset in pixels
     * @param dy pending vertical pan offset in pixels
     * @param dz zoom delta (target − current); non-zero triggers full-screen result
     * @return an array of length 2; index 1 may be {@code null} for a single region
     */
    private Rect[] getClippedAreas(final int dx, final int dy,
            final int dz) {
        Rect[] result = new Rect[2];
        if (dz != 0
                || Math.abs(dx) >= this.screenWidth
                || Math.abs(dy) >= screenHeight) {
            result[0] = new Rect(0, 0, this.screenWidth, screenHeight);
            result[1] = null;
            return result;
        } else {
            int y1 = 0;
            int y2 = screenHeight;
            int xFrom;
            int xTo;
            // Positive dx means the content moved right, exposing the strip 0..dx on the left;
            // negative dx exposes the strip at the right edge. The same applies to dy with the top
            // and bottom.
            if (dx < 0) {
                xFrom = this.screenWidth + dx;
                xTo   = this.screenWidth;
            } else {
                xFrom = 0;
                xTo   = dx;
            }
            int yFrom;
            int yTo;
            if (dy < 0) {
                yFrom = screenHeight + dy;
                yTo   = screenHeight;
            } else {
                yFrom = 0;
                yTo   = dy;
            }

            // These are x bounds for the horizontal strip. They skip the columns already covered
            // by the vertical strip; with dx = 0 the strip spans the full width and result[0] is
            // empty.
            int yrFrom;
            int yrTo;
            if (xTo == 0) {
                yrFrom = 0;
                yrTo   = this.screenWidth;
            } else if (xFrom > 0) {
                yrFrom = 0;
                yrTo   = xFrom;
            } else {
                yrFrom = xTo;
                yrTo   = this.screenWidth;
            }

            result[0] = new Rect(xFrom, y1, xTo, y2);
            result[1] = new Rect(yrFrom, yFrom, yrTo, yTo);
            return result;
        }
    }

    private static int powerOfTwo(int n) {
        int r = 1;
        for (int i = 0; i < n; ++i) {
            r <<= 1;
        }

        return r;
    }

    public final void draw(final Graphics g) {
        synchronized (this.bufferLock) {
            // The grid is drawn for the centre implied by the pending offset so that it lines up
            // with the translated buffer. Dragging right (positive offset) shows the area left of
            // mapX.
            this.drawGrid(g,
                    this.mapX - (long) (this.panOffsetX * ScaleTable.scales[this.mapZoom]) / 128,
                    this.mapY + (long) (this.panOffsetY * ScaleTable.scales[this.mapZoom]) / 128,
                    this.mapZoom);
            // The route, the position marker and the POIs are drawn in translated coordinates so
            // they move with a drag; the translation is undone before the fixed overlays.
            g.translate(this.panOffsetX, this.panOffsetY);
            g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.routeManager.draw(g);

            // Tracked position: shaded accuracy circle and a marker dot.
            PositionMarker tracker = this.positionMarker;
            // Same rule as followTrack: coordinates of 0 or below mean there is no position to
            // draw.
            if (tracker.x > 0L && tracker.y > 0L) {
                int trackScale = ScaleTable.scales[tracker.map.mapZoom];
                int px = (int) (tracker.map.screenWidth / 2 + (tracker.x - tracker.map.mapX << 7) / trackScale);
                int py = (int) (tracker.map.screenHeight / 2 - (tracker.y - tracker.map.mapY << 7) / trackScale);
                int markerColor = tracker.fixValid ? 0x00DD00 : 0xDD0000;
                int radius = GeoUtils.metersToPixels(tracker.accuracy, tracker.map.mapZoom, tracker.map.mapY);
                // A radius of 4 px or less would lie under the marker dot, which is 4 px plus a 1
                // px outline.
                if (radius > 4) {
                    int[] block = new int[32 * 32];
                    int maxX = Math.min(tracker.map.screenWidth, px + radius);
                    int maxY = Math.min(tracker.map.screenHeight, py + radius);
                    for (int bx = Math.max(0, px - radius); bx <= maxX; bx += 32) {
                        for (int by = Math.max(0, py - radius); by <= maxY; by += 32) {
                            // Blocks whose corners all lie inside the circle use the prefilled pixels.
                            // (Drawn as images: MicroEmulator's drawRGB neither blends, clips nor translates.)
                            if (isInCircle(bx, by, px, py, radius)
                                    & isInCircle(bx + 32 - 1, by, px, py, radius)
                                    & isInCircle(bx, by + 32 - 1, px, py, radius)
                                    & isInCircle(bx + 32 - 1, by + 32 - 1, px, py, radius)) {
                                // A disc is convex, so a block whose four corners lie inside it
                                // lies fully inside.
                                g.drawImage(Image.createRGBImage(tracker.fillPixels, 32, 32, true), bx, by, Graphics.TOP | Graphics.LEFT);
                            } else {
                                for (int k = 0; k < block.length; k++) {
                                    // Pixels inside get a translucent grey (alpha 0x33); pixels
                                    // outside stay fully transparent.
                                    block[k] = isInCircle(bx + k % 32, by + k / 32, px, py, radius) ? 0x33666666 : 0;
                                }
                                g.drawImage(Image.createRGBImage(block, 32, 32, true), bx, by, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
                drawCrosshair(g, px, py, markerColor);
            }

            // Draw a label box + marker for every POI near the visible area.
            synchronized (this.pois) {
                for (int i = 0, n = pois.size(); i < n; ++i) {
                    SearchResult poi = (SearchResult) pois.elementAt(i);
                    int scale = ScaleTable.scales[this.mapZoom];
                    int wx = (int) (screenWidth / 2 + ((poi.x - mapX << 7) / scale));
                    int wy = (int) (screenHeight / 2 - ((poi.y - mapY << 7) / scale));
                    String label = poi.getText();
                    // Labels are drawn for points from half a screen left to half a screen right
                    // of the view and down to one screen height below it.
                    if (wx >= -screenWidth / 2 && wx < 3 * screenWidth / 2 && wy >= 0 && wy < 2 * screenHeight) {
                        String[] lines = Drawing.wrapText(label, screenWidth - NaviMap.getImages().getImage("soft").getHeight(), Drawing.smallFont);
                        int maxW = 0;
                        for (int k = 0; k < lines.length; ++k) {
                            int lw = Drawing.smallFont.stringWidth(lines[k]);
                            if (lw > maxW) {
                                maxW = lw;
                            }
                        }

                        // The "soft" image height is the unit: padding is half of it and the
                        // corner radius a quarter. With height 20 the box is maxW + 10 wide and
                        // the text is inset 5 px.
                        int bw = maxW + NaviMap.getImages().getImage("soft").getHeight() / 2;
                        int bh = lines.length * Drawing.smallFont.getHeight() + NaviMap.getImages().getImage("soft").getHeight() / 2;
                        int r = NaviMap.getImages().getImage("soft").getHeight() / 4;
                        g.setColor(0xE6E6E6);
                        g.fillRoundRect(wx - bw / 2, wy - r * 2 - bh, bw, bh, r, r);
                        g.setColor(0);
                        g.drawRoundRect(wx - bw / 2, wy - r * 2 - bh, bw, bh, r, r);
                        g.drawLine(wx, wy + 2, wx, wy - r * 2);
                        g.setFont(Drawing.smallFont);
                        // Lines are anchored at their bottom, so the first baseline is one font
                        // height below the top padding.
                        int ty = wy - r * 2 - bh + r + Drawing.smallFont.getHeight();

                        for (int k = 0; k < lines.length; ++k) {
                            g.drawString(lines[k], wx - bw / 2 + r, ty, Graphics.LEFT | Graphics.BOTTOM);
                            ty += Drawing.smallFont.getHeight();
                        }


                        drawCrosshair(g, wx, wy, 255);
                    }
                }

            }
            g.translate(-this.panOffsetX, -this.panOffsetY);
        }
        for(int i = 0; i< this.layers.size();i++) {
            ((Drawable) this.layers.elementAt(i)).draw(g);
        }
    }

    private void drawGrid(final Graphics g,
                          final long centerX,
                          final long centerY,
                          final int zoom) {
        g.setColor(0xCCCCCC);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        long scale = ScaleTable.scales[zoom];
        // Java's % keeps the sign, so the start is pulled down to ≤ 0 below; this makes the first
        // square cover the left and top edges. For example, -580 % 128 + 4 gives -64, while 100 +
        // 4 gives 104, which becomes -24.
        int firstX = (int) (screenWidth / 2 - (centerX << 7) / scale) % 128 + 4;
        int firstY = (int) (screenHeight / 2 + (centerY << 7) / scale) % 128 + 4;
        int y;
        for (; firstX > 0; firstX -= 128) ;
        while (firstY > 0) {
            firstY -= 128;
        }
        g.setColor(0xFFFFFF);

        for (; firstX < screenWidth; firstX += 128) {
            for (y = firstY; y < screenHeight; y += 128) {
                for (int i = 0; i <= 10; i++) {
                    g.drawLine(firstX, y + i * 12, firstX + 120, y + i * 12);
                    g.drawLine(firstX + i * 12, y, firstX + i * 12, y + 120);
                }
            }
        }
    }

    /**
     * Updates the buffer for a pan of {@code (dx, dy)} pixels and a zoom change of
     * {@code zoomDelta}: reusable pixels are moved or rescaled, the rest gets the grid.
     */
    private void redrawShifted(final int dx, final int dy,
            final int zoomDelta) {
        Graphics g;

        g = this.buffer.getGraphics();
        if (zoomDelta == 0) {
            if (Math.abs(dx) < this.buffer.getWidth()
                    && Math.abs(dy) < this.buffer.getHeight()) {
                Image source = Image.createImage(
                        this.buffer.getWidth() - Math.abs(dx),
                        this.buffer.getHeight() - Math.abs(dy));
                // MIDP does not allow drawing an image onto its own Graphics, so the part that
                // stays visible goes through a copy. With dx = 30 the copy holds buffer columns
                // 0..w-31 and goes back at x = 30; with dx = -30 it holds columns 30..w-1 and goes
                // back at x = 0.
                source.getGraphics().drawImage(this.buffer,
                        Math.min(0, dx), Math.min(0, dy), Graphics.TOP | Graphics.LEFT);

                this.drawGrid(g, this.mapX, this.mapY, this.mapZoom);

                g.drawImage(source, Math.max(0, dx), Math.max(0, dy), Graphics.TOP | Graphics.LEFT);
            } else {
                this.drawGrid(g, this.mapX, this.mapY, this.mapZoom);
            }
        } else if (dx == 0 && dy == 0) {
            int width = this.screenWidth;
            int height = this.screenHeight;
            int dstW;
            int dstX;
            int dstH;
            int dstY;
            if (zoomDelta > 0) {
                // With zoomDelta 1 the factor is 4: the central w/2 by h/2 region is stretched to
                // w by h. With zoomDelta 2 the factor is 8 and the central quarter fills the
                // screen. dx and dy are 0 in this branch, so their terms drop out.
                int factor = powerOfTwo(zoomDelta + 1);
                int srcX = Math.max(0, width / 2 - width / factor - dx);
                int srcW = Math.min(width * 2 / factor, Math.max(0, width / 2 + width / factor - dx));
                int srcY = Math.max(0, height / 2 - height / factor - dy);
                int srcH = Math.min(height * 2 / factor, Math.max(0, height / 2 + height / factor - dy));
                dstW = factor * srcW / 2;
                dstX = factor * Math.max(0, dx - width / 2 + width / factor) / 2;
                dstH = factor * srcH / 2;
                dstY = factor * Math.max(0, dy - height / 2 + height / factor) / 2;
                if (srcW > 0 && srcH > 0 && dstW > 0 && dstH > 0) {
                    drawScaledTiles(this.buffer, srcX, srcY, srcW, srcH, g, dstX, dstY, dstW, dstH);
                }
            } else {
                // With zoomDelta -1 the factor is 4: the whole buffer shrinks to w/2 by h/2 and is
                // centred at x = w/4, y = h/4. The four strips around it get the grid below.
                int factor = powerOfTwo(-zoomDelta + 1);
                dstW = width * 2 / factor;
                dstX = (width - dstW) / 2 + dx / factor;
                dstH = height * 2 / factor;
                dstY = (height - dstH) / 2 + dy / factor;
                if (width > 0 && height > 0 && dstW > 0 && dstH > 0) {
                    drawScaledTiles(this.buffer, 0, 0, width, height, g, dstX, dstY, dstW, dstH);
                }
            }
            // Fill the grid around the rescaled area.
            g.setClip(0, 0, width, dstY);
            this.drawGrid(g, this.mapX, this.mapY, this.mapZoom);
            g.setClip(0, dstY + dstH, width, height - dstY - dstH);
            this.drawGrid(g, this.mapX, this.mapY, this.mapZoom);
            g.setClip(0, 0, dstX, height);
            this.drawGrid(g, this.mapX, this.mapY, this.mapZoom);
            g.setClip(dstX + dstW, 0, width - dstX - dstW, height);
            this.drawGrid(g, this.mapX, this.mapY, this.mapZoom);
        } else if (Math.abs(dx) < this.screenWidth
                && Math.abs(dy) < this.screenHeight) {
            // Pan first at the old scale, then rescale.
            int factor = powerOfTwo(Math.abs(zoomDelta));
            // Each nested call has either no zoom change or no offset, so the recursion ends after
            // one level.
            this.redrawShifted(zoomDelta > 0 ? dx / factor : dx * factor,
                    zoomDelta > 0 ? dy / factor : dy * factor, 0);
            this.redrawShifted(0, 0, zoomDelta);
        } else {
            this.drawGrid(g, this.mapX, this.mapY, this.mapZoom);
        }
        g.setClip(0, 0, this.buffer.getWidth(), this.buffer.getHeight());

    }

    private static void drawScaledTiles(final Image source,
            final int sx, final int sy,
            final int sw, final int sh,
            final Graphics target,
            final int tx, final int ty,
            final int tw, final int th) {
        // The source is usually the image behind target, so pixels are first copied into a
        // separate image scaled in width only, and then scaled in height into target. Both passes
        // pick the nearest pixel.
        Image intermediate = Image.createImage(tw, sh);
        Graphics g = intermediate.getGraphics();
        // 16.16 fixed point. sw must stay below 32768 or the shift overflows. With sw 120 and tw
        // 240 the step is 0.5 and sampling starts at 0.25, so source columns 0,0,1,1,… are used.
        int step = (sw << 16) / tw;
        int cx = step / 2;
        int col = 0;

        // Also stops once sampling would run past the source edge, which leaves the remaining
        // target columns untouched.
        while (col < tw
                && sx + (cx >> 16) < source.getWidth()) {
            g.drawRegion(source, sx + (cx >> 16), sy, 1, sh, Sprite.TRANS_NONE, col, 0, Graphics.TOP | Graphics.LEFT);
            cx += step;
            ++col;
        }

        g = target;
        step = (sh << 16) / th;
        cx = step / 2;
        int row = 0;

        while (row < th
                && cx >> 16 < source.getHeight()) {
            g.drawRegion(intermediate, 0, cx >> 16, tw, 1, Sprite.TRANS_NONE, tx, ty + row, Graphics.TOP | Graphics.LEFT);
            cx += step;
            ++row;
        }

    }

    private static void drawCrosshair(final Graphics g,
            final int cx, final int cy,
            final int color) {
        int radius = 4;
        g.setColor(0);
        // The black disc, 1 px larger, forms the outline under the coloured dot.
        g.fillArc(cx - radius - 1, cy - radius - 1, radius * 2 + 2, radius * 2 + 2, 0, 360);
        g.setColor(color);
        g.fillArc(cx - radius, cy - radius, radius * 2, radius * 2, 0, 360);
    }

    /** Clears all registered POI labels from the map overlay. */
    public final void clearPois() {
        pois.removeAllElements();
    }

    /**
     * Registers a single POI to be rendered as a persistent label on the map.
     *
     * @param poi the POI to display
     */
    public final void setPoi(SearchResult poi) {
        synchronized (pois) {
            pois.removeAllElements();
            pois.addElement(poi);
        }
    }

    /**
     * Removes the route progress overlay from the layers.
     */
    private void removeRouteOverlay() {
        layers.removeElement(routeOverlay);
        routeOverlay = null;
    }

    /**
     * Opens a context menu at the given location with route-related actions
     * (start / end, or add point / cancel while a route is active).
     *
     * @param x pointer x in screen coordinates
     * @param y pointer y in screen coordinates
     */
    private void showRouteMenu(int x, int y) {
        Component[] items;
        if (routeManager.isActive()) {
            items = new Component[2];
            items[0] = new RouteMenuItem("routeAddPoint");
            items[1] = new RouteMenuItem("routeCancel");
        } else {
            items = new Component[2];
            items[0] = new RouteMenuItem("routeStart");
            items[1] = new RouteMenuItem("routeEnd");
        }

        // The height assumes every item is as tall as the first one.
        int ph = items.length * items[0].getMinHeight();
        int pw = 0;

        for (int i = 0; i < items.length; ++i) {
            pw = Math.max(pw, items[i].getWidth() + NaviMap.getImages().getImage("soft").getHeight());
        }

        // Keeps the popup on screen, above the soft key bar.
        int popupX = Math.max(0, Math.min(x, NaviMap.getScreen().getWidth() - pw - 1));
        int popupY = Math.max(0, Math.min(y, NaviMap.getScreen().getHeight()
                - NaviMap.getImages().getImage("soft").getHeight() - ph - 1));

        RouteMenu menu = new RouteMenu(this, null, popupX, popupY, pw, ph, Graphics.LEFT, Graphics.TOP);
        menu.setItems(items);
        menu.setListener(new RouteMenuListener(this, menu, x, y));
        this.layers.addElement(menu);
        this.activeLayer = menu;
        // closeMenu restores "menu" and "search".
        this.leftKeyLabel = "select";
        this.rightKeyLabel = "cancel";
        NaviMap.getScreen().repaint();
    }

    public final void queueTile(TileImage tile) {
        this.renderQueue.queue.addElement(tile);
    }

    private void clampOffsetX(final int newOffsetX) {
        // Keeps the projected centre within minX..maxX. When the offset would go past a bound, it
        // is set to the offset that lands exactly on the bound.
        long projectedX = this.mapX - (long) (newOffsetX * ScaleTable.scales[this.mapZoom] / 128);
        if (projectedX < this.minX) {
            this.panOffsetX = (int) ((this.mapX - this.minX << 7) / ScaleTable.scales[this.mapZoom]);
        } else if (projectedX > this.maxX) {
            this.panOffsetX = (int) ((this.mapX - this.maxX << 7) / ScaleTable.scales[this.mapZoom]);
        } else {
            this.panOffsetX = newOffsetX;
        }

    }

    private void clampOffsetY(final int newOffsetY) {
        // Y has the opposite sign to X because map Y grows upward.
        long projectedY = this.mapY + (long) (newOffsetY * ScaleTable.scales[this.mapZoom]) / 128;
        if (projectedY < this.minY) {
            this.panOffsetY = (int) ((this.minY - this.mapY << 7) / ScaleTable.scales[this.mapZoom]);
        } else if (projectedY > this.maxY) {
            this.panOffsetY = (int) ((this.maxY - this.mapY << 7) / ScaleTable.scales[this.mapZoom]);
        } else {
            this.panOffsetY = newOffsetY;
        }

    }

    /**
     * Commits the pending pan offset, applies a relative zoom change, updates the
     * buffer and requests the tiles of the new area.
     *
     * @param deltaZoom relative zoom levels to change; positive zooms in, negative zooms out
     */
    private void zoomBy(final int deltaZoom) {
        Rect[] stale;
        synchronized (this.bufferLock) {
            // The stale areas must be worked out before the commit below, while the pending offset
            // and the old zoom still apply.
            stale = this.getClippedAreas(this.panOffsetX, this.panOffsetY, deltaZoom);
            // The offset is in pixels of the old zoom, so it is turned into map units with the old
            // scale; mapX and mapY must be committed before mapZoom changes. Callers keep the
            // result within 3–17, since nothing here checks it.
            this.mapX -= (long) (this.panOffsetX * ScaleTable.scales[this.mapZoom] / 128);
            this.mapY += (long) (this.panOffsetY * ScaleTable.scales[this.mapZoom] / 128);
            mapZoom += deltaZoom;
            zoomSlider.setValue(mapZoom);
            this.redrawShifted(this.panOffsetX, this.panOffsetY, deltaZoom);
            // Cleared only after the buffer holds the shifted image. draw() translates by these
            // offsets, so leaving them set would move the picture twice.
            this.panOffsetX = 0;
            this.panOffsetY = 0;
            routeManager.refreshBounds();
            NaviMap.getScreen().repaint();
        }

        NaviMap.getScreen().serviceRepaints();
        requestTiles(false, stale);
    }

    // ---- View lifecycle ----

    /**
     * Makes the canvas the active layer again, fits buffer and controls to the
     * screen and starts the background threads and the route manager.
     */
    public final void onShow() {
        activeLayer = this;
        screenWidth = NaviMap.getScreen().getWidth();
        screenHeight = NaviMap.getScreen().getHeight();
        // The size is read first because rebuildBuffer compares the buffer against it.
        this.rebuildBuffer();
        this.layoutZoomSlider();
        MainMenu.layoutMenu(this.mainMenu);
        this.refreshThread.start();
        renderQueue.start();
        routeManager.start();
    }

    // ---- MapViewport implementation ----

    /** Returns the cell at the bottom-left screen corner. */
    public final MapPoint getBottomLeft() {
        return this.screenToPoint(0, screenHeight);
    }

    /** Returns the cell at the top-right screen corner. */
    public final MapPoint getTopRight() {
        return this.screenToPoint(this.screenWidth, 0);
    }

    /**
     * Returns the X screen coordinate of a cell position.
     */
    public final int screenXOf(final MapPoint point) {
        // The point is converted with its own zoom's scale and projected with the current one, so
        // points stored at another zoom still land in the right place.
        long startX = point.column * ScaleTable.scales[point.zoom] + (long) (point.columnOffset * ScaleTable.scales[point.zoom]) / 128;
        return (int) (screenWidth / 2 + ((startX - mapX << 7) / ScaleTable.scales[this.mapZoom]));
    }

    /**
     * Returns the Y screen coordinate of a cell position.
     */
    public final int screenYOf(final MapPoint point) {
        long endY = point.row * ScaleTable.scales[point.zoom] + (long) (point.rowOffset * ScaleTable.scales[point.zoom]) / 128;
        return (int) (screenHeight / 2 - ((endY - mapY << 7) / ScaleTable.scales[this.mapZoom]));
    }

    /**
     * Converts a screen pixel position to a {@link MapPoint} using the current map state.
     *
     * @param screenX horizontal screen coordinate
     * @param screenY vertical screen coordinate
     * @return a {@link MapPoint} describing the map node under the given coordinate
     */
    private MapPoint screenToPoint(final int screenX, final int screenY) {
        long scale = ScaleTable.scales[this.mapZoom];
        int colAtMapX = (int) (this.mapX / scale);
        int relScreenX = (int) (screenX - this.screenWidth / 2 - ((long) (colAtMapX * scale) - this.mapX << 7) / scale);
        // Moves negative values down by a tile so that the division below floors instead of
        // truncating toward zero. For relScreenX = -10 this gives -138, so col is one less and
        // fracX = 128 - 10 = 118.
        if (relScreenX < 0) {
            relScreenX -= 128;
        }

        int col = colAtMapX + relScreenX / 128;
        int rowAtMapY = (int) (this.mapY / scale);
        int relScreenY = (int) (screenY - this.screenHeight / 2 + ((long) ((rowAtMapY + 1) * scale) - this.mapY << 7) / scale);
        // relScreenY counts downward from the top edge of the centre row, while rows count upward.
        // At 0 (exactly on that edge) the point goes to the row above with fracY 0. At -10 it is
        // that same row with fracY 10.
        if (relScreenY <= 0) {
            relScreenY -= 128;
        }

        int row = rowAtMapY - relScreenY / 128;
        int fracX;
        if (relScreenX >= 0) {
            fracX = relScreenX % 128;
        } else {
            fracX = 128 + relScreenX % 128;
        }

        int fracY;
        if (relScreenY > 0) {
            fracY = 128 - relScreenY % 128;
        } else {
            fracY = -relScreenY % 128;
        }
        // At relScreenY = 128 the computation gives fracY 128 one row down; this folds it to fracY
        // 0 of the row above, so fracY always ends in 0..127.
        row += fracY / 128;
        fracY %= 128;
        return new MapPoint(col, fracX, row, fracY, this.mapZoom);
    }

    // ---- RouteListener implementation ----

    /** Replaces the progress overlay with the routing error dialog. */
    public final void onRouteError() {
        this.removeRouteOverlay();
        // The dialog is given the layer that was active before it.
        RouteErrorPopup dialog = new RouteErrorPopup(this, "routingError", this.activeLayer);
        this.activeLayer = dialog;
        this.layers.addElement(dialog);
        NaviMap.getScreen().repaint();
    }

    public final void onRouteState(int state) {
        switch (state) {
            case 0:
            case 1:
                // Only one progress overlay is ever added; states other than 0–3 only repaint.
                if (this.routeOverlay == null) {
                    RouteProgressPopup item = new RouteProgressPopup(this, "routingProgress");
                    this.layers.addElement(item);
                    this.routeOverlay = item;
                }
                break;
            case 2:
            case 3:
                this.removeRouteOverlay();
        }

        NaviMap.getScreen().repaint();
    }

    // ---- View event dispatch ----

    /**
     * Routes a drag motion event — forwards to an active popup menu if one is
     * focused, otherwise updates the map pan offset.
     *
     * @param p current pointer position
     */
    public final void onPointerDrag(Point p) {
        if (activeLayer != this) {
            activeLayer.onPointerDrag(p);
        } else {
            mainMenu.onPointerDrag(p);
            zoomSlider.onPointerDrag(p);
            dragEnd = p;
            if (dragStart != null && dragEnd != null) {
                // The offset is the total displacement since the press, not a step. dragStart
                // stays null when the menu or the slider took the press, so those drags do not
                // pan.
                clampOffsetX(dragEnd.x - dragStart.x);
                clampOffsetY(dragEnd.y - dragStart.y);
            }

            NaviMap.getScreen().repaint();
        }
    }

    /**
     * Routes a pointer-pressed event — forwards to an active popup menu first,
     * otherwise starts a drag gesture for panning.
     *
     * @param p pointer position
     * @return {@code true} if the event was consumed
     */
    public final boolean onPointerPress(Point p) {
        if (activeLayer != this) {
            return activeLayer.onPointerPress(p);
        } else {
            boolean consumed = mainMenu.onPointerPress(p);
            if (!consumed) {
                consumed = zoomSlider.onPointerPress(p);
            }

            if (!consumed) {
                dragStart = p;
                NaviMap.getScreen().repaint();
            }

            // Always consumed while the map is the active layer.
            return true;
        }
    }

    /**
     * Routes a pointer-released event — forwards to an active popup menu, or
     * commits the current drag offset as the new map position.  A release
     * within 5 pixels of the press point opens the route menu there.
     *
     * @param p pointer-up position
     */
    public final void onPointerRelease(Point p) {
        // Cleared even when a popup handles the release.
        selectedPoint = null;
        if (activeLayer != this) {
            activeLayer.onPointerRelease(p);
        } else {
            mainMenu.onPointerRelease(p);
            zoomSlider.onPointerRelease(p);
            if (dragStart != null) {
                // Commits the drag offset as the new centre with no zoom change.
                this.zoomBy(0);
                // Tested after the commit: a release within 5 px on both axes counts as a tap and
                // opens the route menu at the press point.
                if (Math.abs(p.x - dragStart.x) < 5
                        && Math.abs(p.y - dragStart.y) < 5) {
                    this.showRouteMenu(dragStart.x, dragStart.y);
                }

                dragStart = null;
            }

            dragEnd = null;
        }
    }

    public final void onKeyPress(int keyCode, int action) {
        if (activeLayer != this) {
            activeLayer.onKeyPress(keyCode, action);
        } else {
            // While a key is held, further presses are ignored until the release.
            if (keyPressed) {
                return;
            }

            switch (keyCode) {
                case Canvas.KEY_STAR:
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM9:
                    this.handleKey(keyCode, action);
                    return;
            }

            switch (action) {
                // These two codes lie outside the Canvas game action values, so they cannot clash
                // with FIRE or the directions.
                case Integer.MIN_VALUE:
                    mainMenu.onSelect();
                    return;
                case Canvas.FIRE:
                    showRouteMenu(this.screenWidth / 2, screenHeight / 2);
                    return;
                case Integer.MAX_VALUE:
                    mainMenu.onBack();
                    return;
            }

            // Remember the held key; panning repeats until it is released.
            synchronized (this.bufferLock) {
                long currentTime = System.currentTimeMillis();
                pressTime = currentTime;
                lastRepeatTime = currentTime;
                this.keyCode = keyCode;
                keyAction = action;
                // A zero step makes handleKey move nothing until the step is raised from outside.
                keyStep = 0;
                keyPressed = true;
            }
        }
    }

    public final void onKeyRelease(final int keyCode,
            final int keyAction) {
        long currentTime;

        if (activeLayer != this) {
            activeLayer.onKeyRelease(keyCode, keyAction);
        } else {
            synchronized (bufferLock) {
                if (keyPressed) {
                    currentTime = System.currentTimeMillis();
                    // A short press still moves the map by one step.
                    if (currentTime - pressTime < 100L) {
                        // A press shorter than 100 ms still pans by 32 px.
                        keyStep = 32;
                        this.handleKey(this.keyCode, this.keyAction);
                    }
                }
            }
            // outside the lock: zoomBy waits for the paint, which takes the lock
            if (keyPressed) {
                this.zoomBy(0);
            }
        }

        // Cleared even when a popup received the release.
        keyPressed = false;
    }

    public final void reset() {
        screenWidth = NaviMap.getScreen().getWidth();
        screenHeight = NaviMap.getScreen().getHeight();
        this.rebuildBuffer();
        this.layoutZoomSlider();
        MainMenu.layoutMenu(this.mainMenu);
    }

    /**
     * Positions the zoom slider above the soft key bar; on screens wider than
     * 220 px it is moved in by half the bar image height.
     */
    private void layoutZoomSlider() {
        if (screenWidth > 220) {
            zoomSlider.setPosition(NaviMap.getImages().getImage("bar").getHeight() / 2,
                    screenHeight - NaviMap.getImages().getImage("soft").getHeight() - NaviMap.getImages().getImage("bar").getHeight());
        } else {
            zoomSlider.setPosition(0,
                    screenHeight - NaviMap.getImages().getImage("soft").getHeight());
        }

    }

    // ---- Keyboard / gesture handling ----

    /** Pressed-key state block — set in {@link #onKeyPress}, consumed in {@link #onKeyRelease}. */
    private boolean keyPressed;
    private int keyStep;
    private int keyAction;
    private int keyCode;
    private long pressTime;
    private long lastRepeatTime;

    /**
     * Handles keyboard input: zoom shortcuts (KEY_NUM1/3/7/9), the traffic-jams layer on
     * KEY_STAR, and panning on the directional game actions.
     *
     * @param keyCode   key code
     * @param action    game action
     */
    private void handleKey(final int keyCode, final int action) {
        switch (keyCode) {
            case Canvas.KEY_STAR:
                // The first press turns jams on (toggleJams requests the tiles). Later presses
                // force a refresh and never turn jams off.
                if (!this.jamsEnabled) {
                    this.toggleJams();
                    return;
                }
                requestTiles(true, null);
                return;
            case Canvas.KEY_NUM1:
                zoomStep(true);
                return;
            case Canvas.KEY_NUM3:
                zoomTo(17);
                return;
            case Canvas.KEY_NUM7:
                zoomStep(false);
                return;
            case Canvas.KEY_NUM9:
                zoomTo(3);
                return;
        }

        switch (action) {
            case Canvas.UP:
                // A positive offset moves the content down or right, so UP and LEFT add to the
                // offset and RIGHT and DOWN subtract from it.
                this.clampOffsetY(this.panOffsetY + this.keyStep);
                NaviMap.getScreen().repaint();
                break;
            case Canvas.LEFT:
                this.clampOffsetX(this.panOffsetX + this.keyStep);
                NaviMap.getScreen().repaint();
                break;
            case Canvas.RIGHT:
                this.clampOffsetX(this.panOffsetX - this.keyStep);
                NaviMap.getScreen().repaint();
                break;
            case Canvas.DOWN:
                this.clampOffsetY(this.panOffsetY - this.keyStep);
                NaviMap.getScreen().repaint();
        }

    }

    // ---- Package access for the map's helper classes ----

    static int zoomOf(MapCanvas map) {
        return map.mapZoom;
    }

    static int blockPixelCount(int value) {
        // The result is always 1024 whatever value is passed; it matches the 32 by 32 blocks in
        // draw.
        return 32 * 32;
    }

    static int screenWidthOf(MapCanvas map) {
        return map.screenWidth;
    }

    static long mapXOf(MapCanvas map) {
        return map.mapX;
    }

    static int screenHeightOf(MapCanvas map) {
        return map.screenHeight;
    }

    static long mapYOf(MapCanvas map) {
        return map.mapY;
    }

    /** Tells whether {@code (x, y)} lies within {@code radius} of {@code (cx, cy)}. */
    static boolean isInCircle(int x, int y, int cx, int cy, int radius) {
        int dx = x - cx;
        int dy = y - cy;
        // Inclusive at the boundary. The squares overflow int beyond about 46340 px.
        return dx * dx + dy * dy <= radius * radius;
    }

    static boolean trackingOf(MapCanvas map) {
        return map.tracking;
    }

    static void repaintMap(MapCanvas map) {
        NaviMap.getScreen().repaint();
    }

    static boolean jamsEnabledOf(MapCanvas map) {
        return map.jamsEnabled;
    }

    static PositionMarker positionMarkerOf(MapCanvas map) {
        return map.positionMarker;
    }

    static Vector poisOf(MapCanvas map) {
        return map.pois;
    }

    static void serviceRepaintsOf(MapCanvas map) {
        NaviMap.getScreen().serviceRepaints();
    }

    static String leftKeyLabelOf(MapCanvas map) {
        return map.leftKeyLabel;
    }

    static String rightKeyLabelOf(MapCanvas map) {
        return map.rightKeyLabel;
    }

    static Point selectedPointOf(MapCanvas map) {
        return map.selectedPoint;
    }

    static View setActiveLayer(MapCanvas map, View layer) {
        map.activeLayer = layer;
        return layer;
    }

    static Vector layersOf(MapCanvas map) {
        return map.layers;
    }

    /** Closes a popup menu and gives the events back to the map. */
    static void closeMenu(MapCanvas map, View menu) {
        map.activeLayer = map;
        map.layers.removeElement(menu);
        map.leftKeyLabel = "menu";
        map.rightKeyLabel = "search";
    }

    static Point setSelectedPoint(MapCanvas map, Point point) {
        map.selectedPoint = point;
        return point;
    }

    static RouteManager routeManagerOf(MapCanvas map) {
        return map.routeManager;
    }

    static MapPoint screenToPointOf(MapCanvas map, int screenX, int screenY) {
        return map.screenToPoint(screenX, screenY);
    }

    static void removeRouteOverlayOf(MapCanvas map) {
        map.removeRouteOverlay();
    }

    static ProgressStatusBar statusBarOf(MapCanvas map) {
        return map.statusBar;
    }

    static Object bufferLockOf(MapCanvas map) {
        return map.bufferLock;
    }

    static Image bufferOf(MapCanvas map) {
        return map.buffer;
    }

    static void repaintRegion(MapCanvas map, int x, int y) {
        NaviMap.getScreen().repaint(x, y, 128, 128);
    }

    static boolean isKeyHeldOf(MapCanvas map) {
        return map.keyPressed;
    }

    static long lastRepeatTimeOf(MapCanvas map) {
        return map.lastRepeatTime;
    }

    static long setLastRepeatTime(MapCanvas map, long time) {
        map.lastRepeatTime = time;
        return time;
    }

    static int keyStepOf(MapCanvas map) {
        return map.keyStep;
    }

    static int setKeyStep(MapCanvas map, int step) {
        map.keyStep = step;
        return step;
    }

    static int keyCodeOf(MapCanvas map) {
        return map.keyCode;
    }

    static int keyActionOf(MapCanvas map) {
        return map.keyAction;
    }

    static void handleKeyOf(MapCanvas map, int keyCode, int action) {
        map.handleKey(keyCode, action);
    }

    static int[] getDistanceSteps() {
        return distanceSteps;
    }
}
