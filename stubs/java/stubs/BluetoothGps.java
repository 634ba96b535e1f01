/*
 * Stand-in for an external Bluetooth GPS receiver (the device JsrLocationSupplier(1) reads), on the
 * emulated Bluetooth stack of bluecove-emu. Java SE main; run it before the emulator, with bluecove and
 * bluecove-emu (not microemulator) on the classpath:
 *   java -cp target/classes:bluecove-2.1.0.jar:bluecove-emu-2.1.0.jar stubs.BluetoothGps
 * It starts the emulated stack's RMI registry in this JVM on 127.0.0.1 (port -Dbluecove.emu.rmiRegistryPort,
 * default 8090; every other Bluetooth JVM then runs with -Dbluecove.stack=emulator
 * -Dbluecove.emu.rmiRegistryHost=127.0.0.1 -Dbluecove.emu.rmiRegistryPort=<port>), becomes a discoverable
 * device with the friendly name -Dstubs.btgps.name (default "GPS stand-in") and the Positioning service
 * class, offers a Serial Port service (btspp, UUID 0x1101) and writes to each client, once a second,
 * $GPRMC and $GPGGA sentences for its position:
 *   -Dstubs.btgps.lat, -Dstubs.btgps.lon  WGS84 degrees (default 55.751244, 37.618423);
 *   -Dstubs.btgps.hdop                    horizontal dilution of precision (default 1.2);
 *   -Dstubs.btgps.fix=false               no fix: void RMC and fix quality 0 GGA without a position.
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.rmi.server.RMISocketFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BluetoothGps {
    /** Positioning bit of the major service classes in a Bluetooth class of device. */
    private static final int POSITIONING = 0x10000;

    private BluetoothGps() {
    }

    public static void main(String[] args) throws IOException {
        String name = System.getProperty("stubs.btgps.name", "GPS stand-in");
        String address = System.getProperty("bluecove.deviceAddress", "00A0960B5D01").toUpperCase(Locale.ROOT);
        // the registry and the emulated stack's service live in this JVM, reachable on loopback only
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        RMISocketFactory.setSocketFactory(new RMISocketFactory() {
            public Socket createSocket(String host, int port) throws IOException {
                return new Socket(host, port);
            }

            public ServerSocket createServerSocket(int port) throws IOException {
                return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            }
        });
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", System.getProperty("bluecove.emu.rmiRegistryPort", "8090"));
        System.setProperty("bluecove.deviceAddress", address);
        // the emulated world's configuration: this device's friendly name; inquiries last 3 s (a real
        // radio's take about 10 s), so runs and tests do not wait long
        File config = File.createTempFile("bluecove-emu", ".properties");
        config.deleteOnExit();
        Properties emu = new Properties();
        emu.setProperty(address + ".deviceName", name);
        emu.setProperty("deviceInquiryDuration", "3");
        try (OutputStream out = new FileOutputStream(config)) {
            emu.store(out, "stubs.BluetoothGps");
        }
        System.setProperty("bluecove.emulator.properties", config.getAbsolutePath());

        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                "btspp://localhost:1101;name=" + name + ";authenticate=false;encrypt=false");
        ServiceRecord record = local.getRecord(notifier);
        record.setDeviceServiceClasses(POSITIONING);
        local.updateRecord(record);
        System.out.println("GPS stand-in " + local.getBluetoothAddress() + " \"" + local.getFriendlyName()
                + "\" on " + record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false)
                + ", RMI registry 127.0.0.1:" + System.getProperty("bluecove.emu.rmiRegistryPort"));
        while (true) {
            final StreamConnection client = notifier.acceptAndOpen();
            Thread writer = new Thread(() -> feed(client), "NMEA writer");
            writer.setDaemon(true);
            writer.start();
        }
    }

    /** Writes RMC and GGA once a second until the client goes away. */
    private static void feed(StreamConnection client) {
        try (OutputStream out = client.openOutputStream()) {
            while (true) {
                Date now = new Date();
                out.write((rmc(now) + "\r\n" + gga(now) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException gone) {
            // client disconnected
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static boolean hasFix() {
        return !"false".equals(System.getProperty("stubs.btgps.fix"));
    }

    private static double lat() {
        return Double.parseDouble(System.getProperty("stubs.btgps.lat", "55.751244"));
    }

    private static double lon() {
        return Double.parseDouble(System.getProperty("stubs.btgps.lon", "37.618423"));
    }

    static String rmc(Date time) {
        String body = hasFix()
                ? "GPRMC," + utc("HHmmss.SSS", time) + ",A," + latitude(lat()) + "," + longitude(lon())
                        + ",0.0,0.0," + utc("ddMMyy", time) + ",,,A"
                : "GPRMC," + utc("HHmmss.SSS", time) + ",V,,,,,,," + utc("ddMMyy", time) + ",,,N";
        return "$" + body + "*" + checksum(body);
    }

    static String gga(Date time) {
        String body = hasFix()
                ? "GPGGA," + utc("HHmmss.SSS", time) + "," + latitude(lat()) + "," + longitude(lon()) + ",1,08,"
                        + System.getProperty("stubs.btgps.hdop", "1.2") + ",150.0,M,14.0,M,,"
                : "GPGGA," + utc("HHmmss.SSS", time) + ",,,,,0,00,99.99,,,,,,";
        return "$" + body + "*" + checksum(body);
    }

    /** ddmm.mmmm,N|S */
    static String latitude(double degrees) {
        return dm(Math.abs(degrees), "%02d") + (degrees < 0 ? ",S" : ",N");
    }

    /** dddmm.mmmm,E|W */
    static String longitude(double degrees) {
        return dm(Math.abs(degrees), "%03d") + (degrees < 0 ? ",W" : ",E");
    }

    private static String dm(double degrees, String degreeFormat) {
        long tenThousandthMinutes = Math.round(degrees * 600000);
        long whole = tenThousandthMinutes / 600000;
        double minutes = (tenThousandthMinutes % 600000) / 10000.0;
        return String.format(Locale.ROOT, degreeFormat, whole) + String.format(Locale.ROOT, "%07.4f", minutes);
    }

    /** XOR of the characters between '$' and '*', two hex digits. */
    static String checksum(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return String.format("%02X", sum);
    }

    private static String utc(String pattern, Date time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }
}
