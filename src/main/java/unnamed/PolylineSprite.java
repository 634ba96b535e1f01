/*
 * Turns a chain of relative offsets into small transparent images, one per short piece, that
 * together draw a thick coloured polyline around a map point. The constructor splits the offsets,
 * renders each piece once and places it at the end of the previous piece. draw only moves the
 * stored images to the anchor's current screen position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PolylineSprite implements Drawable {
    private final MapViewport map;
    private PositionedImage[] segments;
    private MapPoint anchor;

    public PolylineSprite(MapViewport map, MapPoint anchor, int[] xValues, int[] yValues, int color) {
        this.map = map;
        this.anchor = anchor;
        int offsetX = 0;
        int offsetY = 0;
        int[][] segmentEnds = splitSegments(xValues, yValues);
        this.segments = new PositionedImage[segmentEnds.length];

        for (int i = 0; i < segmentEnds.length; ++i) {
            // Y is negated so that a positive input y points up on screen.
            segmentEnds[i][1] = -segmentEnds[i][1];
            int width = Math.abs(segmentEnds[i][0]);
            int height = Math.abs(segmentEnds[i][1]);
            width = width > 0 ? width : 1;
            height = height > 0 ? height : 1;
            // Five pixels of padding leave room for the brush, which repeats the line at offsets 0
            // to 5 in both directions.
            width += 5;
            height += 5;
            int x0 = 0;
            int y0 = 0;
            int x1 = 0;
            int y1 = 0;
            // The values 4, 8, 16 and 32 are Graphics.LEFT, RIGHT, TOP and BOTTOM, and they record
            // which edge the piece starts from.
            int anchorX = 4;
            int anchorY = 16;

            if (segmentEnds[i][0] < 0) {
                anchorX = 8;
            }

            if (segmentEnds[i][1] < 0) {
                anchorY = 32;
            }

            // When the signs match, the line runs from the top-left to the bottom-right corner;
            // when they differ, it runs from bottom-left to top-right. For (10, -5) the image is
            // 15 by 10, the line runs from (0, 4) to (9, 0), and since dy is negative drawY lies 5
            // above the piece's start.
            if (segmentEnds[i][0] * segmentEnds[i][1] > 0) {
                y1 = Math.max(height - 5 - 1, 0);
                x1 = Math.max(width - 5 - 1, 0);
            } else {
                y0 = Math.max(height - 5 - 1, 0);
                x1 = Math.max(width - 5 - 1, 0);
            }

            int drawX = offsetX - (anchorX == 8 ? width - 5 : 0);
            int drawY = offsetY - (anchorY == 32 ? height - 5 : 0);
            Image iconImage = Image.createImage(width, height);
            Graphics g = iconImage.getGraphics();
            // Opaque black marks empty pixels and opaque white the stroke, so the two can be told
            // apart after getRGB.
            g.setColor(-16777216);
            g.fillRect(0, 0, width, height);
            g.setColor(-1);

            int row;
            int col;
            for (row = 0; row <= 5; ++row) {
                for (col = 0; col <= 5; ++col) {
                    g.drawLine(x0 + col, y0 + row, x1 + col, y1 + row);
                }
            }

            int[] pixelData = new int[width * height];
            iconImage.getRGB(pixelData, 0, width, 0, 0, width, height);
            // Pixels already covered by the previous segment are left transparent
            if (i > 0) {
                Image prevImage = this.segments[i - 1].image;
                int prevWidth = prevImage.getWidth();
                int prevHeight = prevImage.getHeight();
                int[] prevPixels = new int[prevWidth * prevHeight];
                prevImage.getRGB(prevPixels, 0, prevWidth, 0, 0, prevWidth, prevHeight);
                // The shift maps the previous image's pixel positions into this image's
                // coordinates. Stroke pixels that overlap are turned black so they become
                // transparent and are not drawn twice.
                int shiftX = this.segments[i - 1].x - drawX;
                int shiftY = this.segments[i - 1].y - drawY;

                int dx;
                int dy;
                for (int idx = 0; idx < prevPixels.length; ++idx) {
                    if (prevPixels[idx] != 0) {
                        dx = idx % prevWidth + shiftX;
                        dy = idx / prevWidth + shiftY;
                        if (dx >= 0 && dx < width && dy >= 0 && dy < height) {
                            pixelData[dy * width + dx] = -16777216;
                        }
                    }
                }
            }

            for (row = 0; row < pixelData.length; ++row) {
                // Black becomes fully transparent and every other pixel takes the line colour.
                pixelData[row] = pixelData[row] == -16777216 ? 0 : color;
            }

            this.segments[i] = new PositionedImage(drawX, drawY, Image.createRGBImage(pixelData, width, height, true));
            // The running offset moves to this piece's end, where the next piece starts.
            offsetX += segmentEnds[i][0];
            offsetY += segmentEnds[i][1];
        }
    }

    public final void draw(Graphics g) {
        // The anchor's screen position is recomputed on every draw, so the polyline moves with the
        // map.
        int cx = this.map.screenXOf(this.anchor);
        int cy = this.map.screenYOf(this.anchor);

        for (int i = 0; i < this.segments.length; ++i) {
            PositionedImage seg = this.segments[i];
            g.drawImage(seg.image, cx + seg.x, cy + seg.y, Graphics.TOP | Graphics.LEFT);
        }

    }

    // Splits each vector into steps of at most 32 pixels along its major axis
    private static int[][] splitSegments(int[] xValues, int[] yValues) {
        // Zero vectors are skipped. Each step covers 32 along the major axis, and the minor axis
        // is derived from the cumulative position so rounding never drifts: (70, 35) gives (32,
        // 16), (32, 16) and the leftover (6, 3). A vector shorter than 32 along its major axis is
        // kept whole.
        Vector result = new Vector();

        for (int i = 0; i < xValues.length; ++i) {
            if (xValues[i] != 0 || yValues[i] != 0) {
                boolean horizontal = Math.abs(xValues[i]) >= Math.abs(yValues[i]);
                int steps = horizontal ? Math.abs(xValues[i]) : Math.abs(yValues[i]);
                steps /= 32;
                int xStep = steps != 0 ? xValues[i] >= 0 ? 32 : -32 : xValues[i];
                int yStep = steps != 0 ? yValues[i] >= 0 ? 32 : -32 : yValues[i];
                int remainder = 0;

                int leftover;
                for (leftover = 0; leftover < steps; ++leftover) {
                    if (horizontal) {
                        yStep = yValues[i] * xStep * (leftover + 1) / xValues[i] - remainder;
                        remainder += yStep;
                    } else {
                        xStep = xValues[i] * yStep * (leftover + 1) / yValues[i] - remainder;
                        remainder += xStep;
                    }

                    result.addElement(new int[]{xStep, yStep});
                }

                if (horizontal) {
                    leftover = xValues[i] - steps * xStep;
                    if (leftover != 0) {
                        result.addElement(new int[]{leftover, yValues[i] - remainder});
                    }
                } else {
                    leftover = yValues[i] - steps * yStep;
                    if (leftover != 0) {
                        result.addElement(new int[]{xValues[i] - remainder, leftover});
                    }
                }
            }
        }

        int[][] outputArray = new int[result.size()][2];
        result.copyInto(outputArray);
        return outputArray;
    }
}
