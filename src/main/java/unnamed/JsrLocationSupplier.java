/*
 * Turns either the phone's JSR-179 location provider or NMEA text from a Bluetooth serial link
 * into position reports. For the link, connect() records the URL and starts a reader thread. That
 * thread reopens the link two seconds after a failure for as long as its URL is still the current
 * one. Each complete line is checked, split into fields and converted to degrees before it is
 * reported.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

import su.draravex.j2me.NaviMap;

/**
 * kind 2: the built-in GPS (JSR-179). kind 1: a Bluetooth GPS (JSR-82): NMEA $GPRMC/$GPGGA read over the
 * btspp:// link handed over by connect(), re-opened after a loss while it stays the chosen one; a link
 * replaced by connect() or stop() is left at its next sentence.
 */
public final class JsrLocationSupplier extends LocationSupplier {

    private LocationProvider provider;
    /**
     * Connection URL of the link being read, or null; it is read and written under this object's
     * lock.
     */
    String url;
    /**
     * Metres, taken from the HDOP of the last $GPGGA that had a fix. $GPRMC reports reuse it, and
     * it is 0 until such a sentence arrives.
     */
    private int accuracy;

    public JsrLocationSupplier(int kind) throws LocationException {
        // Any other kind leaves provider null, and nothing happens until connect() is called.
        if (kind != NaviMap.JSR179_LOCATION_SUPPLIER_ID) {
            return;
        }
        provider = LocationProvider.getInstance(null);
        // Asks for updates every second, with a one-second timeout and maximum age.
        provider.setLocationListener(new Jsr179Listener(this), 1, 1, 1);
    }

    public final void stop() {
        connect(null);
    }

    final void connect(final String newUrl) {
        synchronized (this) {
            // Setting url first makes the thread of any earlier link see that it is no longer
            // current.
            url = newUrl;
        }
        // With null no thread starts, which is how stop() ends reading.
        if (newUrl != null) {
            new Thread(new Runnable() {
                public void run() {
                    read(newUrl);
                }
            }).start();
        }
    }

    // the link this thread reads stays in use until connect() names another one (the very same object)
    private synchronized boolean isCurrent(String target) {
        return target == url;
    }

    private void read(String target) {
        while (isCurrent(target)) {
            StreamConnection connection = null;
            InputStream in = null;
            try {
                connection = (StreamConnection) Connector.open(target);
                in = connection.openInputStream();
                StringBuffer line = new StringBuffer();
                // Each byte becomes one char, and a line is complete at '\n'.
                for (int c = in.read(); c >= 0; c = in.read()) {
                    if (c != '\n') {
                        line.append((char) c);
                    } else if (isCurrent(target)) {
                        // trim() drops the '\r' of a CR-LF ending before the checksum is checked.
                        readSentence(line.toString().trim());
                        line.setLength(0);
                    } else {
                        // A replaced link is abandoned at its next line end, and that line is not
                        // parsed.
                        break;
                    }
                }
            } catch (IOException e) {
                // link refused or lost
            } finally {
                GeoUtils.closeQuietly(in);
                NaviMap.close(connection);
            }
            // Only the current link reports the fix as lost and waits two seconds before
            // reopening; a replaced link leaves the loop without reporting.
            if (isCurrent(target)) {
                notifyLocation(0, 0, 0, false);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // $GPRMC,time,A|V,ddmm.mmmm,N|S,dddmm.mmmm,E|W,...*hh and $GPGGA,time,ddmm.mmmm,N|S,dddmm.mmmm,E|W,fix,sats,hdop,...*hh
    private void readSentence(String sentence) {
        int star = sentence.lastIndexOf('*');
        // A sentence needs a leading '$' and a '*' before the checksum; anything else is skipped.
        if (!sentence.startsWith("$") || star < 0) {
            return;
        }
        try {
            int sum = 0;
            // XOR of every char between '$' and '*': for "$A*41" the sum is 'A' (0x41), which
            // matches the hex 41.
            for (int i = 1; i < star; ++i) {
                sum ^= sentence.charAt(i);
            }
            if (sum != Integer.parseInt(sentence.substring(star + 1), 16)) {
                return;
            }
            String[] fields = new String[20];
            int count = 0;
            // Splits at commas up to the '*', into at most 20 fields. The last field ends at the
            // star, so the checksum never becomes a field.
            for (int start = 0, comma; count < fields.length; start = comma + 1) {
                comma = sentence.indexOf(',', start);
                if (comma < 0 || comma > star) {
                    fields[count++] = sentence.substring(start, star);
                    break;
                }
                fields[count++] = sentence.substring(start, comma);
            }
            int position;
            boolean fix;
            // $GPRMC fields: 2 is the status ("A" means a fix), 3 and 4 are latitude and N/S, 5
            // and 6 are longitude and E/W. count > 6 guarantees that index 6 exists.
            if (fields[0].equals("$GPRMC") && count > 6) {
                position = 3;
                fix = fields[2].equals("A");
            } else if (fields[0].equals("$GPGGA") && count > 8) {
                position = 2;
                // $GPGGA fields: 2 and 3 are latitude, 4 and 5 are longitude, 6 is fix quality
                // (empty or "0" means no fix), and 8 is HDOP.
                fix = fields[6].length() > 0 && !fields[6].equals("0");
                // An HDOP of 1.3 gives 5 × 1.3 + 0.5 = 7.0, so accuracy becomes 7 m. An empty HDOP
                // keeps the previous value.
                if (fix && fields[8].length() > 0) {
                    // horizontal error ~ HDOP x 5 m (user range error of a consumer receiver)
                    accuracy = (int) (5d * Double.parseDouble(fields[8]) + 0.5d);
                }
            } else {
                return;
            }
            if (!fix) {
                notifyLocation(0, 0, 0, false);
                return;
            }
            // Longitude goes first with three degree digits, then latitude with two; W and S make
            // the value negative.
            Jsr179Listener.report(this,
                    toDegrees(fields[position + 2], 3, fields[position + 3].equals("W")),
                    toDegrees(fields[position], 2, fields[position + 1].equals("S")), accuracy);
        } catch (RuntimeException e) {
            // a malformed sentence: skipped
        }
    }

    // "ddmm.mmmm" (degrees digits, then minutes) -> degrees
    private static double toDegrees(String value, int degreeDigits, boolean negative) {
        // For "4807.038" with two degree digits the result is 48 + 7.038 / 60 ≈ 48.1173.
        double degrees = Integer.parseInt(value.substring(0, degreeDigits))
                + Double.parseDouble(value.substring(degreeDigits)) / 60d;
        return negative ? -degrees : degrees;
    }

}
