/*
 * Timer task that advances the wait screen's dot count through 0 to 3, wrapping back to 0, and
 * repaints the screen on each run.
 */
package unnamed;

import java.util.TimerTask;

import su.draravex.j2me.NaviMap;

final class RepaintTask extends TimerTask {
    private final WaitScreen owner;

    RepaintTask(WaitScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.dotCount++;
        this.owner.dotCount %= 4;
        NaviMap.getScreen().repaint();
    }
}
