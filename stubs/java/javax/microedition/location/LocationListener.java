/*
 * Stand-in for the phone's built-in GPS (JSR-179 Location API, which no registry serves): the callback
 * a LocationProvider reports locations and state changes to.
 */
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
