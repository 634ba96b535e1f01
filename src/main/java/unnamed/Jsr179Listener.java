/*
 * Turns JSR-179 location callbacks into map-unit fixes for a JsrLocationSupplier, and reports an
 * invalid fix whenever the location or provider is unusable. The static report converts longitude
 * linearly and latitude through a logarithm it works out by hand, and it is also reachable by
 * other callers.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

final class Jsr179Listener implements LocationListener {
    private final JsrLocationSupplier supplier;

    Jsr179Listener(JsrLocationSupplier supplier) {
        this.supplier = supplier;
    }

    public final void locationUpdated(LocationProvider provider, Location location) {
        // An invalid location reports zeros flagged false; a valid location whose coordinates are
        // null reports nothing.
        if (location.isValid()) {
            QualifiedCoordinates xy;
            if ((xy = location.getQualifiedCoordinates()) != null) {
                // The float accuracy is truncated to whole metres by the cast, and NaN becomes 0.
                report(supplier, xy.getLongitude(), xy.getLatitude(), (int) xy.getHorizontalAccuracy());
            }
        } else {
            supplier.notifyLocation(0, 0, 0, false);
        }
    }

    // a fix in WGS84 degrees, as map units (also for the Bluetooth GPS's NMEA fixes)
    static void report(JsrLocationSupplier supplier, double longitude, double latitude, int accuracy) {
        long x = (long) (1.0737418240000005E9d * (longitude - -180d) / 180d / 128d);
        // ln(tan(...)) from the binary exponent plus an atanh series over the mantissa
        long bits = Double.doubleToLongBits(Math.tan(Math.PI / 4 + latitude * Math.PI / 360));
        long exponent = ((0x7ff0000000000000L & bits) >> 52) - 1023L;
        // Dividing the 52-bit fraction field and adding 1 rebuilds the mantissa in [1, 2), so the
        // exponent and the mantissa can be logged separately.
        double mantissa = (0xfffffffffffffL & bits) / 4.503599627370496E15d + 1d;
        double series = 0d;
        double ratio = (mantissa - 1d) / (mantissa + 1d);
        // These are the odd powers 1, 3, 5, 7 and 9 of ratio, each divided by its power; twice the
        // sum gives ln(mantissa), since ln(m) = 2·atanh((m-1)/(m+1)).
        for (int i = 1; i <= 9; i += 2) {
            double term = ratio;
            for (int k = i; k > 1; k--) {
                term *= ratio;
            }
            series += term / i;
        }
        supplier.notifyLocation(x,
               (long) (3.41782637788216E8d * (series * 2d + exponent * 0.6931471805599453d - -Math.PI) / 128d),
               accuracy, true);
    }

    public final void providerStateChanged(LocationProvider provider, int newState) {
        // Any state other than AVAILABLE, whether temporarily or permanently lost, reports an
        // invalid fix; a return to AVAILABLE sends nothing until the next location update.
        if (newState != LocationProvider.AVAILABLE) {
            supplier.notifyLocation(0, 0, 0, false);
        }

    }
}
