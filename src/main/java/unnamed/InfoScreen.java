/*
 * A message screen that lists items under a title, left-aligned; confirming does nothing, and
 * cancelling shows again the view given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import su.draravex.j2me.NaviMap;

final class InfoScreen extends MessageScreen
{
    private final View screen;
    
    InfoScreen(String[] items, String title, String text, String command, int mode, View screen)
    {
        super(items, title, null, command, Graphics.LEFT);
        this.screen = screen;
    }
    
    public final void onConfirm()
    {
    }
    
    public final void onCancel()
    {
        NaviMap.getScreen().show(screen);
    }
}
