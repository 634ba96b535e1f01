/*
 * Stand-in for the phone's built-in GPS (JSR-179 Location API, which no registry serves): one location
 * report; valid with coordinates when the receiver has a fix, invalid without them otherwise.
 */
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;

    Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
