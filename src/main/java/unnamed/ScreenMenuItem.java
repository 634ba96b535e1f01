package unnamed;

import su.draravex.j2me.NaviMap;

final class ScreenMenuItem extends ListMenu
{
    private final ProgressView screen;
    
    ScreenMenuItem(String[] items, String title, String text, String command, int mode, ProgressView screen)
    {
        super(items, title, null, command, 4);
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
