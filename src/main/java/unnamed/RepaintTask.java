package unnamed;

import java.util.TimerTask;

import su.draravex.j2me.NaviMap;

final class RepaintTask extends TimerTask {
    private final OverlayMenu owner;

    RepaintTask(OverlayMenu owner) {
        this.owner = owner;
    }

    public final void run() {
        OverlayMenu overlay = this.owner;
        overlay.dotCount++;
        OverlayMenu overlay2 = this.owner;
        overlay2.dotCount %= 4;
        NaviMap.getScreen().repaint();
    }
}
