/*
 * Stand-in for the phone's built-in GPS (JSR-179 Location API, which no registry serves): a position in
 * WGS84 degrees with its horizontal accuracy in metres (NaN when unknown).
 */
package javax.microedition.location;

public class QualifiedCoordinates {
    private final double latitude;
    private final double longitude;
    private final float horizontalAccuracy;

    /**
     * Unlike JSR-179, which throws IllegalArgumentException for out-of-range coordinates, this
     * stub checks no ranges.
     */
    QualifiedCoordinates(double latitude, double longitude, float horizontalAccuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}
