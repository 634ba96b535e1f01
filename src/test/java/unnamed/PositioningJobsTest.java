package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import su.draravex.j2me.NaviMap;

/** Positioning jobs through NaviMap as the host starts it, then the rules they rest on. */
public class PositioningJobsTest {
    /** The first two rows of stubs/cells.txt: the serving cell the harness sets, and its neighbour. */
    private static final long X1 = GeoUtils.microToX(37622504);
    /**
     * markAt compares with these exactly, so the app must turn micro-degrees into map units as
     * GeoUtils does.
     */
    private static final long Y1 = GeoUtils.microToY(55753215);
    private static final long X2 = GeoUtils.microToX(37620028);
    private static final long Y2 = GeoUtils.microToY(55741556);

    @BeforeClass
    public static void startAsAPhoneDoes() throws Exception {
        // Exiting and starting again gives the class a midlet started anew in the same host, as
        // after a phone restart.
        restart();
    }

    @After
    public void leaveAsFound() throws Exception {
        // Clears the properties the built-in GPS test sets, and puts the radio back on the
        // harness's serving cell.
        for (String gps : new String[] {"lat", "lon", "accuracy"}) {
            System.clearProperty("navimap.gps." + gps);
        }
        radio("01", "1F4", "2A3F");
        MapCanvas map = NaviMap.getMidlet().getMap();
        NaviMap.getScreen().show(map);
        // Turns tracking off so later tests can move the view freely.
        if (map.isTracking()) {
            map.toggleTracking();
        }
        // Selecting the cell supplier and waiting up to 20 s for a valid mark at X1, Y1 gives the
        // next test a known position.
        NaviMap.setLocationSupplier(NaviMap.getCellIdLocationSupplier());
        assertTrue(waitFor(() -> markAt(X1, Y1) && mark().fixValid, 20000));
    }

    @Test
    public void positioningMenuListsTheSourcesGreysMissingOnesAndKeepsTheChoiceAcrossStarts() throws Exception {
        PopupMenu sources = openSources();
        // On entry item 0, the cell tower, is selected, and both other sources are selectable.
        assertEquals("cellTower extGPS builtIN", sources.items[0].getLabel() + " " + sources.items[1].getLabel() + " " + sources.items[2].getLabel());
        assertEquals(0, sources.selectedIndex);
        assertTrue(PopupMenu.isItemSelectableFor(sources, 1) && PopupMenu.isItemSelectableFor(sources, 2));
        // Nulling the static JSR-179 supplier stands for a phone without it. The menu is closed
        // with -7 and reopened with choose(0) so it is built again, and item 2 must then be grey.
        // finally restores the supplier.
        Object builtIn = setStatic("jsr179LocationSupplier", null); // a phone without JSR-179
        try {
            key(-7);
            choose(0);
            assertFalse(PopupMenu.isItemSelectableFor((PopupMenu) currentScreen(), 2));
        } finally {
            setStatic("jsr179LocationSupplier", builtIn);
        }
        // With the supplier back, the test chooses built-in. On reopening, the menu marks the
        // current source. After a restart the choice is kept and is also the hub's supplier.
        key(-7);
        choose(0);
        choose(2);
        assertEquals(NaviMap.JSR179_LOCATION_SUPPLIER_ID, NaviMap.getLocationSupplierId());
        choose(0);
        assertEquals("the current one selected", 2, ((PopupMenu) currentScreen()).selectedIndex);
        restart();
        assertEquals(NaviMap.JSR179_LOCATION_SUPPLIER_ID, NaviMap.getLocationSupplierId());
        assertSame(NaviMap.getJSR179LocationSupplier(), NaviMap.getLocationHub().supplier);
    }

    @Test
    public void cellTowerPositionShowsAsAMarkWithItsAccuracyCircle() throws Exception {
        MapCanvas map = NaviMap.getMidlet().getMap();
        // Cell id 2A40 is the second row of the table, so the mark moves to X2, Y2 with 600 m
        // accuracy.
        radio("01", "1F4", "2A40");
        assertTrue(waitFor(() -> markAt(X2, Y2) && mark().accuracy == 600 && mark().fixValid, 20000));
        int scale = ScaleTable.scales[12];
        // The centre sits 30 px right of the mark in x and 40 px away in y, so the mark lands at
        // px, py, which must be green.
        map.setView(12, X2 + 30L * scale / 128, Y2 - 40L * scale / 128);
        assertTrue(viewLoaded(map));
        settle();
        Image shown = shot();
        // The test compares shots with the tracked point hidden (-1, -1) and shown. In four
        // directions the pixels 25 px out differ, and those 31 px out match, which brackets the 28
        // px circle.
        map.setTrackedPoint(-1, -1);
        Image hidden = shot();
        map.setTrackedPoint(X2, Y2);
        int px = NaviMap.getScreen().getWidth() / 2 - 30;
        int py = NaviMap.getScreen().getHeight() / 2 - 40;
        assertEquals(0x00DD00, pixel(shown, px, py));
        for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) { // radius 600 m = 28 px at zoom 12 near Moscow
            int x = px + d[0] * 25;
            int y = py + d[1] * 25;
            assertNotEquals("shaded inside", pixel(hidden, x, y), pixel(shown, x, y));
            assertEquals("clear outside", pixel(hidden, x + d[0] * 6, y + d[1] * 6), pixel(shown, x + d[0] * 6, y + d[1] * 6));
        }
    }

    @Test
    public void builtInGpsDrivesTheMarkGreenWithAFixAndRedWithout() throws Exception {
        MapCanvas map = NaviMap.getMidlet().getMap();
        System.setProperty("navimap.gps.lat", "55.7558");
        System.setProperty("navimap.gps.lon", "37.6173");
        System.setProperty("navimap.gps.accuracy", "25");
        openSources();
        choose(2);
        key(-7);
        key(-7);
        assertSame(map, currentScreen());
        assertTrue(waitFor(() -> markNear(37617300, 55755800) && mark().accuracy == 25 && mark().fixValid, 10000));
        int scale = ScaleTable.scales[15];
        // The centre is 30 px right of the mark in x, so the mark is drawn at px. It must turn
        // green with the fix, then red once clearing latitude loses it.
        map.setView(15, mark().x + 30L * scale / 128, mark().y);
        int px = NaviMap.getScreen().getWidth() / 2 - 30;
        int py = NaviMap.getScreen().getHeight() / 2;
        assertTrue(waitFor(() -> pixel(shot(), px, py) == 0x00DD00, 5000));
        System.clearProperty("navimap.gps.lat");
        assertTrue(waitFor(() -> pixel(shot(), px, py) == 0xDD0000, 5000));
    }

    @Test
    public void bluetoothSearchCancelsAndFindsTheGpsWhoseNmeaDrivesTheMark() throws Exception {
        File log = new File("target/bluetooth-gps.log");
        // The classpath is target/classes plus only the bluecove entries of this JVM's classpath.
        StringBuilder cp = new StringBuilder("target/classes");
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            cp.append(entry.contains("bluecove") ? File.pathSeparator + entry : "");
        }
        Process gps = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp.toString(),
                "-Dbluecove.emu.rmiRegistryPort=" + bluetoothPort, "-Dstubs.btgps.lat=55.76",
                "-Dstubs.btgps.lon=37.64", "stubs.BluetoothGps").redirectErrorStream(true).redirectOutput(log).start();
        try {
            assertTrue(waitFor(() -> {
                try {
                    return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("RMI registry");
                } catch (Exception notYet) {
                    return false;
                }
            }, 20000));
            openSources();
            choose(1);
            BluetoothSearch search = (BluetoothSearch) currentScreen();
            // The first search is cancelled with -7 while it runs. The test then waits until it
            // has stopped before searching again.
            assertTrue(waitFor(() -> search.searchInProgress, 5000));
            key(-7);
            assertSame(search.parent, currentScreen());
            assertTrue(waitFor(() -> !search.searchInProgress, 5000));
            choose(0);
            choose(1); // a new inquiry starts only once the cancelled one has stopped
            assertTrue(waitFor(() -> !(currentScreen() instanceof BluetoothSearch), 15000));
            PopupMenu devices = (PopupMenu) currentScreen();
            assertEquals("found by the inquiry after the cancelled one", 1, devices.items.length);
            assertEquals("GPS stand-in", devices.items[devices.selectedIndex].getLabel());
            key(-5);
            assertTrue(waitFor(() -> NaviMap.getLocationSupplierId() == 1 && currentScreen() == search.parent, 15000));
            assertTrue(waitFor(() -> markNear(37640000, 55760000) && mark().accuracy == 6 && mark().fixValid, 10000));
        } finally {
            gps.destroyForcibly().waitFor();
            NaviMap.getJSR82LocationSupplier().stop();
        }
    }

    @Test
    public void whereAmIAndTrackingCentreTheMapOnThePosition() throws Exception {
        MapCanvas map = NaviMap.getMidlet().getMap();
        assertTrue(waitFor(() -> markAt(X1, Y1), 20000));
        // With the tracked point hidden, main-menu item 4 is not selectable.
        map.setTrackedPoint(-1, -1); // no position yet
        key(-6);
        assertFalse(PopupMenu.isItemSelectableFor((PopupMenu) field(map, "mainMenu"), 4));
        key(-7);
        map.setTrackedPoint(X1, Y1);
        // A far-off view at zoom 6, so that choosing item 4 visibly recentres.
        map.setView(6, X2 + 9999999, Y2);
        mainMenu(4);
        assertView(map, 13, X1, Y1); // the 800 m circle: 78 px at zoom 13, 156 px at 14 on the 176 px screen
        mainMenu(7);
        // Options, then item 2, opens the tracking menu. Its first item reads enableTracking while
        // tracking is off and disableTracking while it is on.
        choose(2);
        assertEquals("enableTracking", ((PopupMenu) currentScreen()).items[0].getLabel());
        choose(0);
        radio("01", "1F4", "2A40");
        // With tracking on, a cell change moves the map centre exactly onto the new mark.
        assertTrue("the map follows", waitFor(() -> map.getMapX() == X2 && map.getMapY() == Y2, 20000));
        mainMenu(7);
        choose(2);
        assertEquals("disableTracking", ((PopupMenu) currentScreen()).items[0].getLabel());
        choose(0);
        // With tracking off, item 1 of the tracking menu centres once on the mark. The later cell
        // change at 899 moves the mark but not the view.
        map.setView(8, X1, Y1);
        mainMenu(7);
        choose(2);
        choose(1); // "where am I" of the tracking menu
        assertView(map, 13, X2, Y2);
        radio("01", "1F4", "2A3F");
        assertTrue(waitFor(() -> markAt(X1, Y1), 20000));
        assertView(map, 13, X2, Y2);
    }

    @Test
    public void nmeaFixesNeedAValidChecksumAndAFixAndLandWhereGeoUtilsPutsThem() throws Exception {
        List<long[]> heard = new Vector<>();
        // The supplier connects as a client to a server socket on loopback that the test opens. It
        // gets six sentences: a GGA fix, an RMC with a corrupted checksum, an RMC fix, an RMC with
        // status V, a GGA with quality 0, and an RMC fix in S/W. That gives five reports, and
        // closing the link adds a sixth.
        JsrLocationSupplier gps = new JsrLocationSupplier(1);
        gps.setListener(listener(heard));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            gps.connect("socket://127.0.0.1:" + server.getLocalPort());
            try (Socket link = server.accept()) {
                OutputStream out = link.getOutputStream();
                send(out, "GPGGA,101500.000,5530.0000,N,03712.0000,E,1,08,2.0,150.0,M,14.0,M,,", 0);
                send(out, "GPRMC,101501.000,A,5700.0000,N,03900.0000,E,0.0,0.0,010125,,,A", 1);
                send(out, "GPRMC,101502.000,A,5600.0000,N,03800.0000,E,0.0,0.0,010125,,,A", 0);
                send(out, "GPRMC,101503.000,V,,,,,,,010125,,,N", 0);
                send(out, "GPGGA,101504.000,,,,,0,00,99.99,,,,,,", 0);
                send(out, "GPRMC,101505.000,A,5530.0000,S,03712.0000,W,0.0,0.0,010125,,,A", 0);
                assertTrue(waitFor(() -> heard.size() == 5, 10000));
            }
            assertTrue("a lost link is no fix", waitFor(() -> heard.size() == 6, 10000));
        } finally {
            gps.stop();
        }
        // 5530.0000,N is 55 degrees 30 minutes, that is 55.5 degrees or 55500000 micro-degrees,
        // and 03712.0000,E is 37.2 degrees.
        assertFix(heard.get(0), 37200000, 55500000, 10); // accuracy 5 m x HDOP
        assertFix(heard.get(1), 38000000, 56000000, 10); // the bad checksum's sentence skipped
        assertNull(heard.get(2));
        assertNull(heard.get(3));
        // Sums of N/E and S/W coordinates are checked within 4 units.
        assertEquals(2 * GeoUtils.microToX(0), heard.get(0)[0] + heard.get(4)[0], 4); // S and W mirror N and E
        assertEquals(2 * GeoUtils.microToY(0), heard.get(0)[1] + heard.get(4)[1], 4);
        assertNull(heard.get(5));
    }

    @Test
    public void cellTrackerReportsEachCellChangeAndAsksTheServiceOncePerCell() throws Exception {
        // the service's table and two cells of its own (the app's tracker may look while the radio is changed)
        File table = new File(Files.createTempDirectory("cells").toFile(), "cells.txt");
        // A temp copy of cells.txt gains two cells on mnc 99, and stubs.dir points the service at
        // it. With LAC and cell id in hex, 100/200 is 256/512 and 101/200 is 257/512.
        String cells = new String(Files.readAllBytes(new File("stubs/cells.txt").toPath()), StandardCharsets.UTF_8);
        Files.write(table.toPath(), (cells + "250 99 256 512 55.70 37.50 700\n250 99 257 512 55.72 37.55 900\n").getBytes(StandardCharsets.UTF_8));
        List<long[]> heard = new Vector<>();
        CellPositionTracker tracker = tracker();
        tracker.setListener(listener(heard));
        System.setProperty("stubs.dir", table.getParent());
        radio("99", "100", "200");
        try {
            // Six looks are taken: the first cell, the same cell again (no report), the other LAC,
            // the first cell after the table moved it, an unknown cell 201, and no cell id at all.
            look(tracker);
            look(tracker); // the same cell
            radio("99", "101", "200"); // another LAC, the same cell id
            look(tracker);
            Files.write(table.toPath(), (cells + "250 99 256 512 59.00 30.00 700\n").getBytes(StandardCharsets.UTF_8)); // the service moves it
            radio("99", "100", "200");
            look(tracker);
            radio("99", "100", "201"); // a cell the service does not know
            look(tracker);
            System.clearProperty("com.sonyericsson.net.cellid");
            look(tracker);
        } finally {
            System.clearProperty("stubs.dir");
            radio("01", "1F4", "2A3F");
        }
        // Six looks give five reports, because the repeat look on an unchanged cell reports
        // nothing.
        assertEquals(5, heard.size());
        assertFix(heard.get(0), 37500000, 55700000, 700);
        assertFix(heard.get(1), 37550000, 55720000, 900);
        // The first cell is reported at its old place, as the tracker does not ask the service
        // again.
        assertFix(heard.get(2), 37500000, 55700000, 700); // remembered, not asked again
        assertNull(heard.get(3));
        assertNull(heard.get(4));
    }

    @Test
    public void onlyTheSelectedSupplierReportsAndOneSelectedAgainReportsAtOnce() throws Exception {
        // A hub with two trackers. Only the selected tracker's looks reach the listener.
        List<long[]> heard = new Vector<>();
        LocationHub hub = new LocationHub();
        hub.listeners.addElement(listener(heard));
        CellPositionTracker first = tracker();
        CellPositionTracker second = tracker();
        hub.setSupplier(first);
        look(first);
        look(second);
        // Both trackers see the harness cell, but only the first one's report counts.
        assertEquals(1, heard.size());
        hub.setSupplier(second);
        radio("01", "1F4", "2A40");
        look(first);
        look(second);
        assertEquals(2, heard.size());
        // Selecting a supplier again makes its next look report, even without a cell change.
        hub.setSupplier(first);
        look(first); // its cell has not changed since its last look
        assertEquals(3, heard.size());
        hub.setSupplier(second);
        hub.setSupplier(first);
        look(first); // selected again before any look of its own
        assertEquals(4, heard.size());
        // 800 and 600 are the accuracies of the first two rows of cells.txt.
        assertFix(heard.get(0), 37622504, 55753215, 800);
        assertFix(heard.get(1), 37620028, 55741556, 600);
        assertFix(heard.get(2), 37620028, 55741556, 600);
    }

    /**
     * Starts the midlet if no test has yet, then exits through the main menu and starts it again.
     */
    private static void restart() throws Exception {
        if (NaviMap.getMidlet() == null) {
            midlet();
        }
        NaviMap.getScreen().show(NaviMap.getMidlet().getMap());
        mainMenu(8);
        confirmExit();
        startAgain();
    }

    /**
     * Returns the old value so the caller can restore it in finally.
     */
    private static Object setStatic(String name, Object value) throws Exception {
        Field f = NaviMap.class.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }

    /**
     * Options (7), then item 3, then item 0 opens the positioning source menu.
     */
    private static PopupMenu openSources() throws Exception {
        mainMenu(7);
        choose(3);
        choose(0);
        return (PopupMenu) currentScreen();
    }

    /**
     * These are the properties the harness sets, with LAC and cell id in hex.
     */
    private static void radio(String mnc, String lac, String cellId) {
        System.setProperty("com.sonyericsson.net.mnc", mnc);
        System.setProperty("com.sonyericsson.net.lac", lac);
        System.setProperty("com.sonyericsson.net.cellid", cellId);
    }

    /** A tracker whose looks the test takes (its timer stopped). */
    private static CellPositionTracker tracker() {
        CellPositionTracker tracker = new CellPositionTracker();
        // Stopping the tracker's own timer leaves look as the only thing that drives it.
        tracker.stop();
        return tracker;
    }

    private static void look(CellPositionTracker tracker) {
        // Runs one tick of the tracker synchronously on the test thread.
        new LocationUpdateTask(tracker).run();
    }

    private static PositionMarker mark() {
        return MapCanvas.positionMarkerOf(NaviMap.getMidlet().getMap());
    }

    private static boolean markAt(long x, long y) {
        return mark().x == x && mark().y == y;
    }

    /** Within 20 m of where GeoUtils puts the place (micro-degrees, near Moscow). */
    private static boolean near(long x, long y, int lonMicro, int latMicro) {
        // y gets a wider tolerance in map units than x.
        return Math.abs(x - GeoUtils.microToX(lonMicro)) <= 2 && Math.abs(y - GeoUtils.microToY(latMicro)) <= 12;
    }

    private static boolean markNear(int lonMicro, int latMicro) {
        return near(mark().x, mark().y, lonMicro, latMicro);
    }

    private static void assertFix(long[] fix, int lonMicro, int latMicro, int accuracy) {
        assertTrue(near(fix[0], fix[1], lonMicro, latMicro) && fix[2] == accuracy);
    }

    private static void assertView(MapCanvas map, int zoom, long x, long y) {
        assertEquals(zoom + " " + x + " " + y, map.getZoom() + " " + map.getMapX() + " " + map.getMapY());
    }

    private static PositionListener listener(List<long[]> heard) {
        // Records each fix as {x, y, accuracy} and each loss as null. Tests pass a Vector, whose
        // methods are synchronized, because suppliers add to it while the test polls its size.
        return new PositionListener() {
            public void onPosition(long x, long y, int accuracy) {
                heard.add(new long[] {x, y, accuracy});
            }

            public void onPositionLost() {
                heard.add(null);
            }
        };
    }

    private static void send(OutputStream out, String body, int checksumError) throws Exception {
        // The NMEA checksum is the XOR of the characters between $ and *, written as two hex
        // digits. checksumError is XORed in, so 1 flips its lowest bit.
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        out.write(String.format("$%s*%02X\r\n", body, sum ^ checksumError).getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
