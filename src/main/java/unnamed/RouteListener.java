/*
 * Callbacks for route calculation: a state value whenever it changes, and errors.
 */
package unnamed;

public interface RouteListener {
	public abstract void onRouteState(int state);

	public abstract void onRouteError();
}
