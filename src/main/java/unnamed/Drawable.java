/*
 * Contract for objects that paint themselves onto a supplied Graphics context.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface Drawable
{
    abstract void draw(Graphics g);
}
