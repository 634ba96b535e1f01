/*
 * Stand-in for the phone's built-in GPS (JSR-179 Location API, which no registry serves): the exception
 * LocationProvider.getInstance throws when no location provider can be had.
 */
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
