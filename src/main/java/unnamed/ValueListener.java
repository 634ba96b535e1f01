package unnamed;

public interface ValueListener {
	public abstract void onValue(int value);

	public abstract void onDismiss();
}
