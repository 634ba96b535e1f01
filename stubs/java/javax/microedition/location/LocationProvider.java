/*
 * Stand-in for the phone's built-in GPS (JSR-179 Location API, which no registry serves).
 * The receiver's position comes from the system properties of the emulator's JVM, read anew on each
 * report (so they can be changed while it runs):
 *   navimap.gps.lat, navimap.gps.lon  WGS84 degrees, e.g. 55.7558 and 37.6173; when either is missing or
 *                                     not a number the receiver has no fix and reports invalid locations;
 *   navimap.gps.accuracy              horizontal accuracy in metres (unknown = NaN when missing).
 * A registered listener gets a location every `interval` seconds on the provider's own thread.
 */
package javax.microedition.location;

public class LocationProvider {
    public static final int AVAILABLE = 1;

    private Thread reporter;

    LocationProvider() {
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return new LocationProvider();
    }

    /** interval: seconds between reports (-1 = the default of 1 s); timeout and maxAge are not used. */
    public void setLocationListener(final LocationListener newListener, int interval, int timeout, int maxAge) {
        final long period = interval > 0 ? interval * 1000L : 1000L;
        synchronized (this) {
            reporter = null;
            if (newListener == null) {
                return;
            }
            reporter = new Thread("JSR-179 stand-in") {
                public void run() {
                    while (isReporter(this)) {
                        newListener.locationUpdated(LocationProvider.this, readLocation());
                        try {
                            Thread.sleep(period);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            reporter.setDaemon(true);
            reporter.start();
        }
    }

    private synchronized boolean isReporter(Thread thread) {
        return reporter == thread;
    }

    private static Location readLocation() {
        try {
            double lat = Double.parseDouble(System.getProperty("navimap.gps.lat"));
            double lon = Double.parseDouble(System.getProperty("navimap.gps.lon"));
            String accuracy = System.getProperty("navimap.gps.accuracy");
            float metres = accuracy == null ? Float.NaN : Float.parseFloat(accuracy);
            return new Location(new QualifiedCoordinates(lat, lon, metres));
        } catch (RuntimeException noFix) { // property missing (NullPointerException) or not a number
            return new Location(null);
        }
    }
}
