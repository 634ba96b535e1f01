/*
 * Shows a popup list of components with an optional title bar and two soft keys at the bottom
 * screen corners. setItems picks a renderer: a ListView when all items fit between the title and
 * the soft-key bar, otherwise a ListScroller. That renderer paints the items and takes every key
 * and pointer event that is not a select, back or soft-key action. Select passes selectedIndex to
 * the listener, and back shows the parent view again. After each input event only the menu area
 * and the soft-key corners are repainted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import su.draravex.j2me.NaviMap;

public class PopupMenu implements View {
    /**
     * View shown again by onBack.
     */
    protected View parent;
    protected Image softImage;
    /**
     * Drawn in place of softImage on a soft key while the pointer is pressed on it.
     */
    private Image softOverImage;
    protected Image menuBorder;
    
    // layout parameters
    protected int verticalAlign = Graphics.TOP;
    protected int horizontalAlign = Graphics.LEFT;
    protected int left, top;
    protected int width, height;
    
    private String title;

    protected ActionListener listener;
    /**
     * Index handed to the listener on select; setSelectedIndex only accepts in-range, selectable
     * items.
     */
    protected int selectedIndex;
    protected Component[] items;
    
    /**
     * Non-null only between a pointer press and its release; drags are ignored while it is null.
     */
    protected Point pressedPoint;

    /**
     * Created by setItems, so setItems must run before draw or any input, which all use items and
     * renderer.
     */
    MenuRenderer renderer;
    
    /**
     * Starts at the top-left corner and spans the whole screen.
     */
    public PopupMenu(View parent, String title, int horizontalAlign, int verticalAlign) {
        this(parent, title,
             0, 0,
             NaviMap.getScreen().getWidth(), NaviMap.getScreen().getHeight(),
             horizontalAlign, verticalAlign);
    }

    protected PopupMenu(View parent, String title,
             int x, int y, int width, int height,
             int horizontalAlign, int verticalAlign)
    {
        this.parent=parent;
        this.title = title;
        softImage = NaviMap.getImages().getImage("soft");
        softOverImage = NaviMap.getImages().getImage("softover");
        menuBorder = NaviMap.getImages().getImage("menuborder");

        this.width = width;
        this.height = height;
        this.left = x;
        this.top = y;

        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
    }

    public void draw(Graphics g) {
        Drawing.fillRectTiled(g, left, top,
                                   width, height,
                                   menuBorder,
                                   0xe6e6e6);
        
        g.setColor(0x000000);        
        // Outline one pixel outside the filled area on every side, which is why repaintMenu widens
        // its rectangle by that margin.
        g.drawRect(left-1, top-1, width+1, height+1);
                
        paintButtons(g);
        
        if (items.length > 0)
            renderer.paint(g);

        // The title band is painted after the items so it covers the top of the list; its height
        // equals the soft image height.
        if (title != null  && title.length() > 0) {
            Drawing.fillRectTiled(g, left, top,
                                       width, getTitleHeight(),
                                       NaviMap.getImages().getImage("menuborderb"),
                                       0x505050);
            g.setFont(Drawing.smallFont);
            g.setColor(0xffffff);
            // With a band of 30 and a font of 14, the text bottom sits at top + 22, which centres
            // the text vertically.
            g.drawString(Strings.translate(title), left + width/2 , top + (getTitleHeight()+Drawing.smallFont.getHeight())/2, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public void onKeyPress(int keyCode, int action) {
        // MIN_VALUE and MAX_VALUE are used as the select and back actions; every other action goes
        // to the renderer.
        if  (action == Integer.MIN_VALUE) {
            onSelect();
            return;
        }
        if  (action == Integer.MAX_VALUE) {
            onBack();
            return;
        }
        
        renderer.onKeyPress(keyCode, action);
        repaintMenu();
    }

    public final void onKeyRelease(int keyCode, int action) {
    }

    public boolean isPressAllowed(Point p) {
        return true;
    }

    public void onPointerDrag(Point point) {
        // Subclasses can override isPressAllowed to reject points; the default accepts all of
        // them.
        if (!isPressAllowed(point) || pressedPoint == null)
            return;
        renderer.onPointerDrag(point);
        repaintMenu();
    }

    public boolean onPointerPress(Point point) {
        if (!isPressAllowed(point))
            return false;
        pressedPoint = point;
        renderer.onPointerPress(point);
        
        repaintMenu();
        return true;
    }

    public void onPointerRelease(Point p) {
        // A soft key acts only when both the press and the release land on that same key; any
        // other release goes to the renderer, and only if a press was recorded.
        if (pressedPoint != null && isLeftSoftKey(pressedPoint) && isLeftSoftKey(p)) {
            onSelect();
        } else if (pressedPoint != null && isRightSoftKey(pressedPoint) && isRightSoftKey(p)) { 
            onBack();
        } else if (pressedPoint!=null){
            renderer.onPointerRelease(p);
        }
        pressedPoint = null;
        repaintMenu();
    }

    public void onShow() {
        NaviMap.getScreen().getWidth();
        NaviMap.getScreen().getHeight();

        reset();
    }
    
    /**
     * Resizes the menu to the full screen on each show, but leaves left and top unchanged.
     */
    public final void reset() {
        width = NaviMap.getScreen().getWidth();
        height = NaviMap.getScreen().getHeight();
    }

    public void onHide() {
        
    }

    public void setItems(Component[] items) {
        this.items = items;
        // sumItemHeights(n) adds items 0..n inclusive. For example, on a 320 px screen with a 30
        // px soft image and a title, free height is 260; three 20 px items need 60, so ListView is
        // chosen. With no items the sum is 0.
        int freeHeight = height-getTitleHeight()-getBarHeight();
        if (freeHeight>=sumItemHeights(items.length-1))
            renderer=new ListView(this);
        else
            renderer=new ListScroller(this);

        refreshItems();
    }
    
    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }
    
    public final void setSelectedIndex(int index) {
        if (isItemSelectable(index))
            selectedIndex = index;
    }

    protected void refreshItems() {
        if (items.length>0)
            renderer.reset();
    }
    
    protected void onSelect() {
        listener.onAction(selectedIndex);
    }
    
    protected void onBack() {
        NaviMap.getScreen().show(parent);
    }
    
    private void repaintMenu() {
        // The rectangle is widened by one pixel on each side to include the outline drawn by draw.
        NaviMap.getScreen().repaint(left-1, top-1, width+2, height+2);
        // The soft keys are drawn at the screen bottom whatever the menu rectangle is, so a menu
        // ending above the bottom needs both corners repainted separately.
        if (top+height<NaviMap.getScreen().getHeight()) {
            NaviMap.getScreen().repaint(0, NaviMap.getScreen().getHeight()-softImage.getHeight(), softImage.getWidth(), softImage.getHeight());
            NaviMap.getScreen().repaint(NaviMap.getScreen().getWidth()-softImage.getWidth(), NaviMap.getScreen().getHeight()-softImage.getHeight(), softImage.getWidth(), softImage.getHeight());
        }
    }
    
    /**
     * Bottom-left corner hit test, using the soft image size.
     */
    protected static boolean isLeftSoftKey(Point p) {
        Image softImage = NaviMap.getImages().getImage("soft"); 
        return p.x < softImage.getWidth()
               && p.y > NaviMap.getScreen().getHeight()-softImage.getHeight();
    }
    
    protected static boolean isRightSoftKey(Point p)
    {
        Image softImage = NaviMap.getImages().getImage("soft"); 
        return p.x > NaviMap.getScreen().getWidth()-softImage.getWidth()
               && p.y > NaviMap.getScreen().getHeight()-softImage.getHeight();
    }
    
    /**
     * Out-of-range indices count as not selectable rather than throwing.
     */
    private final boolean isItemSelectable(int index) {
        if (index < 0 || index >= items.length)
            return false;
        return items[index].isSelectable();
    }
    
    /**
     * Wraps each string in a TextItem, keeping the same order.
     */
    public static TextItem[] createItems(String[] items) {
        TextItem[] result = new TextItem[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = new TextItem(items[i]);
        }
        return result;
    }
    
    /**
     * Static bridges that let other classes in the package reach the private helpers below.
     */
    static int sumItemHeightsFor(PopupMenu menu, int count) {
        return menu.sumItemHeights(count);
    }

    static boolean isItemSelectableFor(PopupMenu menu, int index) {
        return menu.isItemSelectable(index);
    }

    private int sumItemHeights(int count) {
        int result = 0;
        for (int pos = 0; pos <= count; pos++) {
            result += items[pos].getHeight();
        }
        return result;
    }

    protected void paintButtons(Graphics g) {
        paintSoftKeys(g, "select", "back", pressedPoint);        
    }

    protected final void paintSoftKeys(Graphics g, String leftKey, String rightKey, Point currentPoint) {

        Image leftImage = softImage;
        Image rightImage = softImage;
        if (currentPoint != null && isLeftSoftKey(currentPoint))
            leftImage = softOverImage;
        if (currentPoint != null && isRightSoftKey(currentPoint))
            rightImage = softOverImage;

        // The right key uses the same image mirrored, anchored to the bottom-right corner.
        g.drawImage(leftImage, 0, NaviMap.getScreen().getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(rightImage, 0, 0, rightImage.getWidth(), rightImage.getHeight(), 
                     Sprite.TRANS_MIRROR, 
                     NaviMap.getScreen().getWidth(), NaviMap.getScreen().getHeight(),
                     Graphics.BOTTOM | Graphics.RIGHT);

        leftKey = Strings.translate(leftKey);
        rightKey = Strings.translate(rightKey);
        
        g.setFont(Drawing.smallFont);
        // Vertical inset that centres the labels in the soft image: a 30 px image with a 14 px
        // font gives 8.
        int y = (softImage.getHeight()-Drawing.smallFont.getHeight())/2;
        
        int center = softImage.getWidth()/2;
        
        g.setColor(0xffffff);
        g.drawString(leftKey, center, NaviMap.getScreen().getHeight() - y, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(rightKey, NaviMap.getScreen().getWidth()-center, NaviMap.getScreen().getHeight() - y, Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    protected int getBarHeight(){
        return softImage.getHeight();
    }
    
    protected int getTitleHeight() {
        // An empty or null title takes no space, so the whole height above the soft-key bar is
        // free for items.
        if (title == null || title.length()==0)
            return 0;
        return softImage.getHeight();
    }
}
