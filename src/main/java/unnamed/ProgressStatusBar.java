/*
 * Draws a status strip on a canvas: a translated message if one is set, otherwise a progress bar
 * when showProgress is true, plus a right-aligned kilobyte counter. The setters change fields and
 * repaint only the affected regions. Public fields assigned directly are not redrawn until
 * repaintArea or a full repaint runs.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ProgressStatusBar implements Drawable {
    private final Canvas canvas;
    private final int margin;
    public boolean showProgress;
    public int maxValue;
    public int value;
    public long bytesLoaded;
    public String message;

    public ProgressStatusBar(Canvas canvas) {
        this.showProgress = true;
        this.canvas = canvas;
        this.margin = 6;
    }

    public final void setMessage(String text) {
        message = text;
        canvas.repaint(0, margin, canvas.getWidth(), Drawing.smallFont.getHeight());
    }

    public final void setProgress(int progress) {
        // Values above maxValue are clamped, so the fill never extends past the outline; negative
        // values are not clamped.
        value = progress < maxValue ? progress : maxValue;
        repaintArea();
    }

    public void repaintArea() {
        int width = canvas.getWidth();
        // stepWidth leaves five margins to the left of the bar, one to its right, and room for the
        // widest expected counter text, "99999Kb".
        int stepWidth = 6 * margin + Drawing.smallFont.stringWidth("99999Kb");
        canvas.repaint(5 * margin, margin, width - stepWidth + 1, margin + 1);
        canvas.repaint(width - margin - Drawing.smallFont.stringWidth(new StringBuffer().append(String.valueOf(bytesLoaded / 1000L)).append("Kb").toString()), margin / 2, width - stepWidth, Drawing.smallFont.getHeight());
        if (message != null) {
            canvas.repaint(0, margin, width, Drawing.smallFont.getHeight());
        }

    }

    public final void draw(Graphics graphics) {
        int width = canvas.getWidth();
        graphics.setColor(5987163);
        graphics.setFont(Drawing.smallFont);
        int stepWidth = 6 * margin + Drawing.smallFont.stringWidth("99999Kb");
        if (message != null) {
            graphics.drawString(Strings.translate(message), width / 2, margin + Drawing.smallFont.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
        } else if (showProgress) {
            graphics.drawRect(5 * margin, margin, width - stepWidth, margin);
            if (maxValue > 0) {
                // Example: on a 240-pixel canvas with a 60-pixel counter, stepWidth is 96, so
                // value 50 of 100 fills 72 of the 144-pixel bar; the maxValue check avoids
                // dividing by zero.
                graphics.fillRect(5 * margin, margin, (width - stepWidth) * value / maxValue, margin);
            }
        }

        // Kilobytes are bytesLoaded divided by 1000 and truncated, so 15999 bytes show as "15Kb".
        graphics.drawString(new StringBuffer().append(String.valueOf(bytesLoaded / 1000L)).append("Kb").toString(), width - margin, margin / 2 + Drawing.smallFont.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
    }
}
