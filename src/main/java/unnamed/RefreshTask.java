/*
 * Timer task that calls its splash screen's refresh on every run, on the timer thread.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private final SplashScreen owner;

	RefreshTask(SplashScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.refresh();
	}
}
