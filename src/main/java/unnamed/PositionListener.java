/*
 * Receives position fixes with their accuracy, and notice when the fix is lost.
 */
package unnamed;

public interface PositionListener {
	public void onPosition(long x, long y, int accuracy);

	public void onPositionLost();
}
