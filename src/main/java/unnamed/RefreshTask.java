package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private final DefaultScreenContent owner;

	RefreshTask(DefaultScreenContent owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.refresh();
	}
}
