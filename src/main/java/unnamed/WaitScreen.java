/*
 * A full-screen waiting view that shows a translated message with trailing dots, an optional title
 * band and an optional right soft key. While it is shown, a Timer runs RepaintTask every 300 ms,
 * and onHide cancels it, so onShow and onHide must come in pairs. The screen size is cached at
 * construction and refreshed by reset. Dismissal comes from the key action Integer.MAX_VALUE, or
 * from a tap that starts and ends on the right soft key, and is handed to the subclass's
 * onDismiss.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import su.draravex.j2me.NaviMap;

public abstract class WaitScreen implements View 
{

  private String title;
  private String softKeyLabel;
  private String text;
  private int width = NaviMap.getScreen().getWidth();
  private int height = NaviMap.getScreen().getHeight();
  private Point selectedPoint;
  private Timer timer;
  /**
   * This is the number of dots drawn after the text. The substring on "..." in draw requires it to
   * stay between 0 and 3, and it is package-visible so other classes can change it.
   */
  byte dotCount;

  public WaitScreen(String title, String softKeyLabel, String text) 
  {
    this.title = title;
    this.softKeyLabel = softKeyLabel;
    this.text = text;
  }

  public static WaitScreen create(String progressText) 
  {
    // Builds a PlainWaitScreen, passing null for both the title and the soft key label.
    return new PlainWaitScreen(null, null, progressText);
  }

  public abstract void onDismiss();

  public final void onKeyPress(int keyCode, int action) 
  {
    switch(action) 
    {
      // Only this action value dismisses the screen, but every key press still repaints.
      case Integer.MAX_VALUE:
        onDismiss();
        break;
      default:
        break;
    }
    NaviMap.getScreen().repaint();
  }

  public final void onKeyRelease(int keyCode, int action) 
  {
  }

  public final void onPointerDrag(Point point) 
  {
  }

  public final boolean onPointerPress(Point point) 
  {
    // A press counts only inside the cached bounds, where x or y of 0 is excluded. The point is
    // kept so that release can check where the gesture began.
    if(point.x > 0 && point.x <= width && point.y > 0 && point.y <= height) 
    {
      selectedPoint = point;
      NaviMap.getScreen().repaint();
      return true;
    }
    return false;
  }

  public final void onPointerRelease(Point point) 
  {
    // Dismisses when both the press and the release point lie over the right soft key, unless both
    // also lie over the left one. A release with no recorded press never dismisses.
    if((selectedPoint == null || !isOverLeftSoftKey(selectedPoint) || !isOverLeftSoftKey(point))
            && selectedPoint != null
            && isOverRightSoftKey(selectedPoint)
            && isOverRightSoftKey(point))
      onDismiss();
    selectedPoint = null;
    NaviMap.getScreen().repaint();
  }

  public final void reset() 
  {
    width = NaviMap.getScreen().getWidth();
    height = NaviMap.getScreen().getHeight();
  }

  public final void onHide() 
  {
    // The null check covers an onHide that arrives before any onShow.
    if(timer != null)
      timer.cancel();
  }

  public final void onShow() 
  {
    timer = new Timer();
    // Each show creates a new Timer whose first repaint comes after 300 ms and then every 300 ms.
    timer.schedule(new RepaintTask(this), 300L, 300L);
  }

  public final void draw(Graphics g) 
  {
    g.setFont(Drawing.smallFont);
    Drawing.fillRectTiled(
            g, 0, 0, width, height, NaviMap.getImages() == null ? null : NaviMap.getImages().getImage("menuborder"), 15132390);
    if(title != null && title.length() > 0) 
    {
      Drawing.fillRectTiled(
              g, 0, 0, width, softKeyHeight(), NaviMap.getImages() == null ? null : NaviMap.getImages().getImage("menuborderb"), 5263440);

      g.setColor(16777215);
      // The title is centred in a band as tall as the soft key image. With a band of 20 and a font
      // of 14, its bottom sits at 17 and its top at 3.
      g.drawString(Strings.translate(title), width / 2, (softKeyHeight() + Drawing.smallFont.getHeight()) / 2,
              Graphics.HCENTER | Graphics.BOTTOM);
      Drawing.drawSeparator(g, 0, width, 0 + softKeyHeight());
    }
    String str = Strings.translate(text);
    g.setColor(0);
    // x comes from the width of the text without dots, and drawing is left-anchored, so the text
    // stays in place as dots appear.
    int x = width / 2 - Drawing.smallFont.stringWidth(str) / 2;
    int y = (height + Drawing.smallFont.getHeight()) / 2;
    g.drawString(str + "...".substring(0, dotCount), x, y, Graphics.LEFT | Graphics.BOTTOM);
    if(NaviMap.getImages() != null)
    {
      Image soft = NaviMap.getImages().getImage("soft");
      Image softOver = NaviMap.getImages().getImage("softover");
      // These offsets centre the label on the key. A 60x20 image with a font of 14 puts the
      // label's bottom 3 px above the screen bottom and its centre 30 px left of the right edge.
      int labelOffsetY = (soft.getHeight() - Drawing.smallFont.getHeight()) / 2;
      int labelOffsetX = soft.getWidth() / 2;
      // Right soft key: mirrored button image, highlighted while pressed
      if(softKeyLabel != null)
      {
        // The image is mirrored so the same image serves as the right key, and the pressed variant
        // is drawn while the held press point is over it.
        if(selectedPoint != null && isOverRightSoftKey(selectedPoint))
          g.drawRegion(softOver, 0, 0, softOver.getWidth(), softOver.getHeight(), Sprite.TRANS_MIRROR, width, height,
                  Graphics.RIGHT | Graphics.BOTTOM);
        else
          g.drawRegion(soft, 0, 0, soft.getWidth(), soft.getHeight(), Sprite.TRANS_MIRROR, width, height,
                  Graphics.RIGHT | Graphics.BOTTOM);
      }
      g.setColor(16777215);
      if(softKeyLabel != null)
        g.drawString(Strings.translate(softKeyLabel), width - labelOffsetX, height - labelOffsetY,
                Graphics.HCENTER | Graphics.BOTTOM);
    }
  }

  private static int softKeyHeight()
  {
    // Returns 0 when there are no images or no soft image, so the title band collapses to nothing.
    if(NaviMap.getImages() == null || NaviMap.getImages().getImage("soft") == null) 
      return 0;
    return NaviMap.getImages().getImage("soft").getHeight();
  }

  private boolean isOverLeftSoftKey(Point point) 
  {
    if(NaviMap.getImages() == null)
      return false;
    Image image = NaviMap.getImages().getImage("soft");
    // The hit area is the soft image's rectangle at the bottom-left corner. Its bottom edge is
    // included and its top edge excluded.
    return point.x >= 0
            && point.x < 0 + image.getWidth()
            && point.y <= 0 + height
            && point.y > 0 + height - image.getHeight();
  }

  private boolean isOverRightSoftKey(Point point) 
  {
    if(NaviMap.getImages() == null)
      return false;
    Image image = NaviMap.getImages().getImage("soft");
    // This is the same test mirrored to the bottom-right corner, using the cached width.
    return point.x >= 0 + width - image.getWidth()
            && point.x < 0 + width
            && point.y <= 0 + height
            && point.y > 0 + height - image.getHeight();
  }

}
