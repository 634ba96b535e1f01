/*
 * Static drawing helpers shared by the menus: two system fonts, a two-tone separator, tiled fills
 * for backgrounds and the selection highlight, word wrapping, and a shortcut that shows an OK
 * message screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import su.draravex.j2me.NaviMap;

public final class Drawing {
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    /**
     * Draws a one-pixel dark line with a white line directly below it, both spanning x to x +
     * width - 1.
     */
    public static void drawSeparator(Graphics graphics, int x, int width, int y) {
        graphics.setColor(9145227);
        graphics.drawLine(x, y, x + width - 1, y);
        graphics.setColor(16777215);
        graphics.drawLine(x, y + 1, x + width - 1, y + 1);
    }

    public static void showOkDialog(View progressView, String[] lines) {
        NaviMap.getScreen().show(new BackMessage(lines, null, "ok", progressView));
    }

    /**
     * Fills the rectangle with fillColor. If an image is given, copies of it are stacked down both
     * sides: unmirrored against the right edge and mirrored against the left. Each row is as tall
     * as the image and the last is cut to what remains, so height 50 with a 20-pixel image gives
     * rows of 20, 20 and 10.
     */
    public static void fillRectTiled(Graphics graphics, int x, int y, int width, int height, Image tileImage, int fillColor) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        if (tileImage != null) {
            int tileY = y;
            int tileHeight = Math.min(height, tileImage.getHeight());

            do {
                graphics.drawRegion(tileImage, 0, 0, tileImage.getWidth(), tileHeight, Sprite.TRANS_NONE, x + width, tileY, Graphics.TOP | Graphics.RIGHT);
                graphics.drawRegion(tileImage, 0, 0, tileImage.getWidth(), tileHeight, Sprite.TRANS_MIRROR, x, tileY, Graphics.TOP | Graphics.LEFT);
                tileY += tileHeight;
                tileHeight = Math.min(y + height - tileY, tileImage.getHeight());
            } while (tileY < y + height);
        }
    }

    /**
     * Covers the rectangle with copies of the selectormask image, row by row, cutting the last
     * column and the last row down to the remaining width or height.
     */
    public static void fillSelectorMask(Graphics graphics, int x, int y, int width, int height) {
        Image mask = NaviMap.getImages().getImage("selectormask");
        int tileHeight = Math.min(height, mask.getHeight());
        int tileY = y;

        do {
            int tileWidth = Math.min(width, mask.getWidth());
            int tileX = x;

            do {
                graphics.drawRegion(mask, 0, 0, tileWidth, tileHeight, Sprite.TRANS_NONE, tileX, tileY, Graphics.TOP | Graphics.LEFT);
                tileX += tileWidth;
                tileWidth = Math.min(tileWidth, x + width - tileX);
            } while (tileX < x + width);

            tileY += tileHeight;
            tileHeight = Math.min(tileHeight, height - tileY + y);
        } while (tileY < y + height);

    }

    /**
     * Splits text at the last space seen before the text from lineStart up to, but not including,
     * character i grows wider than maxWidth. If three characters fit, "ab cd" becomes "ab" and
     * "cd", and the break space is trimmed away. A run without spaces is cut at the overflow
     * point, and empty text gives one empty line.
     */
    public static String[] wrapText(String text, int maxWidth, Font font) {
        Vector lines = new Vector();
        int lineStart = 0;
        int lastBreak = -1;

        for (int i = 0; i < text.length(); ++i) {
            if (font.substringWidth(text, lineStart, i - lineStart) > maxWidth) {
                int breakAt = lastBreak >= 0 ? lastBreak : i;
                lines.addElement(text.substring(lineStart, breakAt).trim());
                lineStart = breakAt;
                lastBreak = -1;
            } else if (text.charAt(i) == ' ') {
                lastBreak = i;
            }
        }

        lines.addElement(text.substring(lineStart).trim());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
