/*
 * Loads and builds the widget and menu images once, sized to the screen, and serves them by string
 * key. The constructor picks one scale step from the smaller screen side, fills the shared table
 * for that step, and adds the scale-independent menu images last. The selector mask is built from
 * the already stored "soft" image, so it must be created after that entry exists. Callers then
 * read images only through getImage. A missing resource makes the constructor throw IOException,
 * so no partial cache is returned.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import su.draravex.j2me.NaviMap;

public final class ImageCache
{
    /**
     * Maps a string key to its Image; filled only in the constructor.
     */
    private Hashtable images = new Hashtable();
    
    public ImageCache() throws IOException
    {
        int w = NaviMap.getScreen().getWidth();
        int h = NaviMap.getScreen().getHeight();
        // The smaller side decides the step. For example, 240x320 gives 240, which is not under
        // 240 but is under 360, so scale is 3.
        int size = Math.min(w, h);
        int scale;
        if (size < 176)
        {
            scale = 1;
        }
        else if (size < 240)
        {
            scale = 2;
        }
        else if (size < 360)
        {
            scale = 3;
        }
        else
        {
            scale = 5;
        }
        Image soft;
        // Every scale value assigned above has a case here, so "soft" is always stored before
        // createSelectorMask reads it.
        switch (scale)
        {
            // On the two smallest steps one image serves as both the normal and the pressed soft
            // key.
            case 1:
                soft = Image.createImage("/ssr.png");
                images.put("soft", soft);
                images.put("softover", soft);
                break;
            case 2:
                soft = Image.createImage("/nsr.png");
                images.put("soft", soft);
                images.put("softover", soft);
                break;
            case 3:
                images.put("soft", Image.createImage("/bsr.png"));
                images.put("softover", Image.createImage("/bsp.png"));
                break;
            case 5:
                images.put("soft", Image.createImage("/lsr.png"));
                images.put("softover", Image.createImage("/lsp.png"));
                break;
        }
        Image img;
        switch (scale)
        {
            case 1:
            case 2:
                // 16777215 is 0x00FFFFFF, so with alpha processing on, this 1x1 pixel has alpha 0
                // and draws nothing. Small screens therefore get invisible bars, rubber and +/-
                // buttons under the same keys.
                img = Image.createRGBImage(new int[] { 16777215 }, 1, 1, true);
                images.put("bar", img);
                images.put("barover", img);
                images.put("minus", img);
                images.put("plus", img);
                images.put("rubber", img);
                images.put("rubberover", img);
                img = Image.createImage("/nbr.png");
                images.put("slider", img);
                images.put("sliderover", img);
                images.put("roller", Image.createImage("/nrr.png"));
                images.put("rollerborder", Image.createImage("/nmr.png"));
                images.put("rpgreen", Image.createImage("/nrpg.png"));
                images.put("rpred", Image.createImage("/nrpr.png"));
                images.put("rpyellow", Image.createImage("/nrpy.png"));
                break;
            case 3:
                img = Image.createImage("/bbr.png");
                // Bar and slider share the same normal and pressed pair of images.
                Image op = Image.createImage("/bbp.png");
                images.put("bar", img);
                images.put("barover", op);
                images.put("slider", img);
                images.put("sliderover", op);
                images.put("roller", Image.createImage("/brr.png"));
                images.put("rollerborder", Image.createImage("/bmr.png"));
                images.put("rubber", Image.createImage("/bar.png"));
                images.put("rubberover", Image.createImage("/bap.png"));
                // Plus and minus icons are drawn in code at 8 px here and at 12 px on the largest
                // step.
                images.put("minus", createMinusImage(8));
                images.put("plus", createPlusImage(8));
                images.put("rpgreen", Image.createImage("/brpg.png"));
                images.put("rpred", Image.createImage("/brpr.png"));
                images.put("rpyellow", Image.createImage("/brpy.png"));
                break;
            case 5:
                img = Image.createImage("/lbr.png");
                op = Image.createImage("/lbp.png");
                images.put("bar", img);
                images.put("barover", op);
                images.put("slider", img);
                images.put("sliderover", op);
                images.put("roller", Image.createImage("/lrr.png"));
                images.put("rollerborder", Image.createImage("/lmr.png"));
                images.put("rubber", Image.createImage("/lar.png"));
                images.put("rubberover", Image.createImage("/lap.png"));
                images.put("minus", createMinusImage(12));
                images.put("plus", createPlusImage(12));
                images.put("rpgreen", Image.createImage("/lrpg.png"));
                images.put("rpred", Image.createImage("/lrpr.png"));
                images.put("rpyellow", Image.createImage("/lrpy.png"));
                break;
        }
        images.put("menuborder", Image.createImage("/mnb.png"));
        images.put("menuborderb", Image.createImage("/mbb.png"));
        images.put("selectormask", createSelectorMask());
    }
    
    /**
     * Returns null for a key that was never stored, as Hashtable.get does.
     */
    public final Image getImage(String key)
    {
        return (Image) images.get(key);
    }
    
    private Image createSelectorMask()
    {
        // The mask is a square whose side is the height of the "soft" image, so it depends on that
        // entry being loaded first.
        int size = getImage("soft").getHeight();
        int w = size;
        Image mask = Image.createImage(w, size);
        Graphics mg = mask.getGraphics();
        // 65280 is 0x00FF00, pure green.
        mg.setColor(65280);
        mg.fillRect(0, 0, w, size);
        int[] pixels = new int[w * size];
        mask.getRGB(pixels, 0, w, 0, 0, w, size);
        for (int i = 0; i < pixels.length; ++i)
        {
            // The AND keeps RGB and replaces the alpha byte with 0x7a (122 of 255), so the green
            // square draws partly see-through.
            pixels[i] = 0x7affffff & pixels[i];
        }
        mask = Image.createRGBImage(pixels, w, size, true);
        return mask;
    }
    
    private static Image createMinusImage(int wh)
    {
        Image mask = Image.createImage(wh, wh);
        Graphics mg = mask.getGraphics();
        mg.setColor(16711680);
        mg.fillRect(0, 0, wh, wh);
        mg.setColor(16777215);
        // Two adjacent rows form the bar. For wh = 8 these are rows 3 and 4; for 12, rows 5 and 6.
        mg.drawLine(0, wh / 2 - 1, wh - 1, wh / 2 - 1);
        mg.drawLine(0, wh / 2, wh - 1, wh / 2);
        int[] colors = new int[wh * wh];
        mask.getRGB(colors, 0, wh, 0, 0, wh, wh);
        for (int i = 0; i < colors.length; ++i)
        {
            // Shifting left by 16 keeps only the green and blue bytes. Red background pixels
            // (0xFF0000) give zero and become fully transparent, while white line pixels keep
            // alpha 0xaa.
            if ((16777215 & colors[i]) << 16 == 0)
            {
                colors[i] &= 16777215;
            }
            else
            {
                colors[i] &= 0xaaffffff;
            }
        }
        mask = Image.createRGBImage(colors, wh, wh, true);
        return mask;
    }
    
    private static Image createPlusImage(int wh)
    {
        Image mask = Image.createImage(wh, wh);
        Graphics mg = mask.getGraphics();
        mg.setColor(16711680);
        mg.fillRect(0, 0, wh, wh);
        mg.setColor(16777215);
        mg.drawLine(0, wh / 2 - 1, wh - 1, wh / 2 - 1);
        mg.drawLine(0, wh / 2, wh - 1, wh / 2);
        // The vertical stroke uses the same two middle indices as the horizontal one, so both
        // strokes cross at the center.
        mg.drawLine(wh / 2 - 1, 0, wh / 2 - 1, wh - 1);
        mg.drawLine(wh / 2, 0, wh / 2, wh - 1);
        int[] colors = new int[wh * wh];
        mask.getRGB(colors, 0, wh, 0, 0, wh, wh);
        for (int i = 0; i < colors.length; ++i)
        {
            // Same red-to-transparent and white-to-0xaa keying as in createMinusImage.
            if ((16777215 & colors[i]) << 16 == 0)
            {
                colors[i] = 16777215 & colors[i];
            }
            else
            {
                colors[i] = 0xaaffffff & colors[i];
            }
        }
        mask = Image.createRGBImage(colors, wh, wh, true);
        return mask;
    }
}
