/*
 * Holds one map tile, identified by column, row and zoom, as raw image bytes plus optional jams
 * overlay bytes, and paints them on a Graphics. draw decodes the raw bytes on demand and keeps the
 * decoded Image only while the class-wide imageCount is below three. releaseImage, clear and
 * setImageData lower that count whenever they drop a kept image, so it tracks how many tiles hold
 * one. The overlay is decoded on every drawJams call and never kept, and setJamsData records the
 * time that shouldRefresh checks. equals and hashCode use only the coordinates, so a tile works as
 * a hash key whatever data it has loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import su.draravex.j2me.NaviMap;

public final class TileImage {
    /**
     * Set once in the constructor, and the only state equals and hashCode read.
     */
    private final TileCoords coords;
    private static final byte[] stubImageBytes = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0,
            0, 0, 13, 73, 72, 68, 82, 0, 0, 0, -128, 0, 0, 0, -128, 8, 3, 0, 0, 0, -12, -32, -111, -7, 0, 0,
            0, 96, 80, 76, 84, 69, 0, 0, 0, -2, -2, 0, -5, -9, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -35, -13,
            -50, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -2, -2, 0, -2, -2, 0, -2, -2, 0, -3, -3, 0, 43, -74,
            28, -6, -14, 0, -20, -40, 2, -5, -9, 0, 121, -48, 112, -20, -9, -21, -10, -29, 1, -96, -35, -122, -83,
            -30, -89, -47, 85, 85, 63, -68, 49, -51, -19, -54, 96, -56, 83, -9, -28, 0, -11, -42, 2, -2, -2, 0,
            43, -73, 28, 84, -59, 72, 126, 0, 0, 0, 15, 116, 82, 78, 83, 0, 37, -9, 87, 18, -17, -87, -46, -79,
            50, 120, 93, -125, -52, -91, 96, -41, -93, 86, 0, 0, 3, -106, 73, 68, 65, 84, 120, -38, -19, -101,
            107, 115, -86, 48, 16, -122, 13, -62, 8, 65, 40, 71, 46, 1, 2, -31, -1, -1, -53, -77, 73, 20, -91, 3,
            -106, -124, -40, -19, 12, -28, 99, 103, -20, -69, -5, 100, -39, -101, 120, 58, 29, -25, 56, -57, -63,
            61, 103, 108, 3, 66, 108, 0, 45, -78, 1, 23, -114, -85, 79, -37, 1, 85, -33, 15, 56, -82, 1, -108,
            13, 3, 46, -128, 6, -41, 0, 9, -96, -63, 6, 80, 97, -26, -96, 10, 0, 4, 120, -6, 81, 1, 0, 24, -59, 6,
            -32, 35, 2, 24, -16, 1, -16, 93, 3, -56, 1, -64, 5, -77, 12, 3, -128, -10, 124, 0, -64, -21, 67, 0,
            64, -66, 107, 0, 28, 0, -124, 7, 0, -44, 62, 100, 40, 34, 60, 3, -126, 63, 0, -32, 11, 17, -128, 108,
            -59, -121, 106, -57, 17, -96, 59, 81, 100, 0, 13, 58, 0, -60, 62, -124, -94, 119, -94, 71, 43, -66, -9,
            86, -4, -21, 15, -76, -30, -88, -45, -24, 49, -117, 28, -77, -56, 49, -117, 28, -77, -56, 49, -117, 28,
            -83, -8, -82, 1, 52, 123, -98, 69, -80, 59, 81, -107, -125, 16, -5, 16, 21, -127, -104, -99, -88, -68, 0,
            -52, 36, -84, 46, 0, 49, 2, 119, 127, 1, 42, 7, 35, 94, 0, -107, 1, -112, -29, 93, 64, 84, 112, -44, 28,
            -20, 7, -71, 12, 0, -68, 20, 36, -73, 33, -104, 41, 80, 109, 67, 80, 107, 80, -114, -101, 1, -80, 107,
            -112, -22, -125, 49, 71, 65, -107, -126, 16, 83, -96, -1, 23, 118, -14, -104, 109, -96, 122, 4, -86, 48,
            -92, 17, 102, 8, -74, 65, -59, -38, 0, -57, 8, 95, -18, -93, 100, 37, 24, -102, -100, 93, 16, 44, -120,
            32, 9, 52, -112, 8, -43, -55, 17, 44, 80, 15, -95, -44, 110, 126, -35, 2, 66, -30, 107, -30, 9, 73, 127,
            104, -38, 48, 104, 115, 101, -127, -1, 75, -38, 105, 34, -12, 81, -98, -53, 74, 20, -55, -35, -48, -25,
            83, 50, -72, -3, -48, -66, 101, 93, -39, -9, -61, -40, 10, 41, 11, 88, -24, 127, 84, -37, -45, -38, -103,
            -46, -106, 71, -22, -13, 64, -33, 124, 116, 97, 112, 62, 112, 9, -28, 69, -6, 54, 74, -9, 125, 89, 14,
            -81, -6, -16, 76, -122, -84, -82, -99, 94, 2, 121, 33, 62, -43, -18, -78, -101, 16, -1, 32, -4, 56, 11,
            -98, -111, 79, 107, 56, -44, 17, 111, -120, 51, -17, 41, 61, 106, -125, 116, -90, -1, -22, 37, -84, -86,
            32, -1, -67, 32, 119, 99, 0, 120, -3, 80, -98, 120, 125, 119, 91, -98, 36, -67, -58, 4, -112, 83, 58, -67,
            -16, -51, 6, -24, 71, 91, 43, 127, -109, 126, 106, -57, -124, 44, -90, -91, 13, 6, -68, 106, -49, 122, 13,
            -52, -81, 111, -76, -73, 24, 48, -85, 93, 118, 47, -46, 112, 82, -78, 38, 49, -37, 24, -112, -50, 104,
            -113, -46, -14, -78, 99, 33, -54, 82, 120, -89, -49, 24, -32, -89, -126, -51, 106, 123, -23, 3, -8, 85,
            100, 125, -65, -50, -128, -112, -41, 53, 95, -37, -98, -7, -47, -103, -122, -105, -96, 104, -101, 111,
            -38, 94, -94, 66, 124, -68, 32, 0, -48, 103, 34, 93, 107, -64, -49, -17, 110, -114, -54, -84, -46, 69,
            116, 104, -54, 121, -19, -45, 19, -128, 32, -85, -82, -96, -86, -21, 119, -117, 82, -1, 76, -91, -76, 84,
            -26, -113, 38, 66, 30, -58, -26, -75, 21, 0, 111, 61, 0, -67, 40, 92, -52, -59, -54, -23, -87, -78, -12,
            -98, -25, -84, 72, -29, 69, 7, 77, 0, -24, -2, 100, -79, 71, -25, 83, -27, -127, -25, -48, 74, 22, 65, 24,
            -46, 55, -11, 75, 1, -24, 86, 2, -48, 99, -38, -30, -108, 52, 113, 26, -108, 47, 33, 61, 71, 63, -43, -50,
            -40, 8, -128, -22, 81, 23, -93, 80, 41, -53, -2, 25, -108, -23, 121, 101, -43, 78, -116, 0, -100, 78, 50,
            8, -118, -123, -1, -67, -42, -23, 41, -128, 91, -33, -33, 68, 108, 54, 38, 44, 12, -118, -111, 69, -85,
            -94, 1, 36, 102, -125, -110, -61, -106, -60, 24, -128, 30, 21, -35, 45, 43, 18, -47, -103, 1, -8, 33, 19,
            124, 30, -64, -29, -27, 13, -121, 0, 74, 35, 0, -9, -105, 23, 28, -19, 43, 20, -128, -52, 12, -64, 29,
            -127, -101, -115, 77, 106, 1, -64, 37, 2, -88, -61, 22, 0, -12, -109, -24, -28, -21, 123, 13, -64, 35,
            -90, -97, 115, -11, -11, -11, 29, -64, -43, 98, 105, -110, 59, 89, 91, -91, 80, -122, 108, 0, -36, 17,
            108, -34, 91, -39, 3, -48, 5, 97, -21, -18, 56, 78, 20, 0, 65, 108, 62, -20, 0, -63, 85, -56, 62, -64,
            18, -128, 126, -95, 120, 11, 2, 2, 3, 113, -41, -101, 52, 34, 115, -101, -93, 32, -38, -32, -2, 13, 6,
            -123, 78, 24, 52, 34, 51, 37, -55, -10, 65, 32, -87, -62, 15, -4, -41, -115, 99, -117, -55, -56, -14,
            -57, 93, -15, -24, -66, 23, -37, 95, -94, 117, 62, 118, -30, -2, -122, -110, 20, 123, 42, -6, 74, -104,
            -109, -30, 109, -113, -79, 70, 96, 26, -122, -82, -36, 31, 75, -46, 36, 12, -1, 3, 97, -98, -115, 107,
            -46, 92, 51, -28, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * Decoded tile image kept by draw; it is non-null only while it is counted in imageCount.
     */
    private volatile Image image = null;
    /**
     * Raw encoded bytes from setImageData, decoded by draw whenever image is null.
     */
    private volatile byte[] imageData = null;
    private volatile Image cachedImage = null;
    /**
     * Raw overlay bytes, decoded afresh by each drawJams call.
     */
    private volatile byte[] jamsData = null;
    /**
     * Milliseconds of the last setJamsData call, 0 before any; read by shouldRefresh.
     */
    private long lastUpdated = 0L;
    /**
     * Shared by every instance: the number of tiles holding a kept decoded image, which draw caps
     * at three.
     */
    private static byte imageCount = 0;

    /**
     * The coordinates go once into the final coords field, and no data is loaded yet, so hasData
     * starts false.
     */
    public TileImage(int column, int row, int zoom) {
        this.coords = new TileCoords(column, row, zoom);
    }

    public final boolean hasData() {
        // True when either a kept image or raw bytes are present; overlay bytes alone do not
        // count.
        return this.image != null || this.imageData != null;
    }

    public final void releaseImage() {
        // Decrements only when an image was kept, so the count matches the tiles that hold one;
        // the raw bytes stay, so a later draw can decode again.
        if (this.image != null) {
            --imageCount;
        }

        this.image = this.cachedImage = null;
    }

    public final void clear() {
        // Like releaseImage, but it also drops the raw and overlay bytes. lastUpdated is left as
        // it is, and at zoom 7 and above shouldRefresh returns true anyway once jamsData is null.
        if (this.image != null) {
            --imageCount;
        }

        this.image = this.cachedImage = null;
        this.jamsData = this.imageData = null;
    }

    public final void draw(Graphics g, int x, int y) {
        Image decoded;
        if (this.image != null) {
            decoded = this.image;
        } else if (this.imageData != null) {
            // With no kept image, the bytes are decoded again on every draw until a slot under the
            // cap is free.
            decoded = Image.createImage(this.imageData, 0, this.imageData.length);
            if (NaviMap.useTileStubHack()) {
                // decodes the bundled placeholder PNG; the result is discarded
                Image.createImage(stubImageBytes, 0, stubImageBytes.length);
            }

            // at most three decoded images are kept across all tiles
            if (imageCount < 3) {
                // Each kept image adds one here and is taken off when releaseImage, clear or
                // setImageData drop it. For example, with three tiles already holding images, a
                // fourth tile decodes and paints but keeps nothing.
                ++imageCount;
                this.image = decoded;
            }
        } else {
            decoded = null;
        }

        if (decoded != null) {
            // Anchored at its top-left corner, so x and y give the tile's top-left position on g.
            g.drawImage(decoded, x, y, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Uses the same top-left anchor. Nothing is kept, so every call does a full decode, and
     * nothing is painted when no overlay bytes are set.
     */
    public final void drawJams(Graphics g, int x, int y) {
        Image decoded;
        if (this.jamsData != null) {
            decoded = Image.createImage(this.jamsData, 0, this.jamsData.length);
            // As in draw, the stub bytes are decoded and thrown away when
            // NaviMap.useTileStubHack() is true.
            if (NaviMap.useTileStubHack()) {
                Image.createImage(stubImageBytes, 0, stubImageBytes.length);
            }
        } else {
            decoded = null;
        }

        if (decoded != null) {
            g.drawImage(decoded, x, y, Graphics.TOP | Graphics.LEFT);
        }

    }

    public final int getColumn() {
        return this.coords.column;
    }

    public final int getRow() {
        return this.coords.row;
    }

    /**
     * Returns the tile's own TileCoords instance, the same object equals and hashCode read.
     */
    public final TileCoords getCoords() {
        return this.coords;
    }

    public final void setImageData(byte[] data) {
        // The kept image belongs to the old bytes, so it is dropped and uncounted, and the next
        // draw decodes the new data. Passing null leaves the tile with no image data, so hasData
        // becomes false.
        if (this.image != null) {
            --imageCount;
        }

        this.image = null;
        this.imageData = data;
    }

    public final void setJamsData(byte[] data) {
        // Stamping the current time restarts the age that shouldRefresh measures. Passing null
        // still stamps it, but at zoom 7 and above shouldRefresh then returns true because
        // jamsData is null.
        this.cachedImage = null;
        this.jamsData = data;
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Below zoom 7 the answer is false even when force is true. From zoom 7, force, missing
     * overlay bytes or a zero lastUpdated give true; otherwise the answer is true only past 900000
     * ms. For example, 600000 ms since setJamsData gives false, 960000 gives true, and exactly
     * 900000 still gives false.
     */
    public final boolean shouldRefresh(boolean force) {
        boolean result;
        if (this.coords.zoom < 7) {
            result = false;
        } else {
            check:
            {
                if (!force) {
                    if (this.jamsData != null) {
                        if (this.lastUpdated != 0L) {
                            // refresh data older than 15 minutes
                            if (System.currentTimeMillis() - this.lastUpdated > 900000L) {
                                result = true;
                                break check;
                            }

                            result = false;
                            break check;
                        }
                    }
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Combines column, row and zoom with multiplier 31 and wraps on int overflow. For example,
     * column 2, row 3, zoom 4 gives (33 * 31 + 3) * 31 + 4 = 31810, and tiles equal by coordinates
     * get equal hashes.
     */
    public final int hashCode() {
        int hash = (31 + this.coords.column) * 31 + this.coords.row;
        return hash * 31 + this.coords.zoom;
    }

    /**
     * Requires the exact same class, then compares only column, row and zoom; bytes, images and
     * timestamps are ignored.
     */
    public final boolean equals(Object other) {
        boolean result;
        if (this == other) {
            result = true;
        } else if (other == null) {
            result = false;
        } else if (this.getClass() != other.getClass()) {
            result = false;
        } else {
            TileImage that = (TileImage) other;
            if (this.coords.column != that.coords.column) {
                result = false;
            } else if (this.coords.row != that.coords.row) {
                result = false;
            } else if (this.coords.zoom != that.coords.zoom) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }
}
