package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import su.draravex.j2me.NaviMap;

/**
 * Runs NaviMap as MicroEmulator's headless host starts it, with the stand-ins of stubs/ on free ports
 * of 127.0.0.1 (a copy of the shipped JAD points the app at them).
 */
final class Emulator {
    static int httpPort;
    static int socketPort;
    /** Port of bluecove-emu's RMI registry, which a Bluetooth GPS stand-in (stubs.BluetoothGps) may start. */
    static int bluetoothPort;
    private static boolean started;
    /** x, y and zoom of the map right after the first start. */
    static long[] firstView;

    private Emulator() {
    }

    /** The running midlet, started (once per JVM) with its map shown. */
    static synchronized NaviMap midlet() throws Exception {
        if (!started) {
            // Clears the emulated file system so each JVM starts without files from an earlier
            // run.
            deleteTree(new File(System.getProperty("user.home"), ".microemulator/filesystem"));
            httpPort = freePort();
            socketPort = freePort();
            stubs.StandIns.start(httpPort, socketPort);
            // The replaced text must match the shipped JAD exactly, or the app keeps its original
            // ports.
            String jad = new String(Files.readAllBytes(new File("src/main/jad/NaviMap.jad").toPath()), StandardCharsets.UTF_8)
                    .replace("127.0.0.1:8080", "127.0.0.1:" + httpPort)
                    .replace("127.0.0.1:8081", "127.0.0.1:" + socketPort);
            File copy = new File("target/test-NaviMap.jad");
            // the phone's Bluetooth: bluecove-emu's emulated stack, shared over RMI on 127.0.0.1
            bluetoothPort = freePort();
            // These properties must be set before Headless.main starts the app, which reads them.
            System.setProperty("bluecove.stack", "emulator");
            System.setProperty("bluecove.emu.rmiRegistryHost", "127.0.0.1");
            System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(bluetoothPort));
            // the phone's radio: its serving cell (Sony Ericsson properties, lac and cell id in hex)
            System.setProperty("com.sonyericsson.net.mcc", "250");
            System.setProperty("com.sonyericsson.net.mnc", "01");
            System.setProperty("com.sonyericsson.net.lac", "1F4");
            System.setProperty("com.sonyericsson.net.cellid", "2A3F");
            // Written before Headless.main, which loads it through --propertiesjad.
            Files.write(copy.toPath(), jad.getBytes(StandardCharsets.UTF_8));
            Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
                    "su.draravex.j2me.NaviMap", "--propertiesjad", copy.getPath()});
            // Set only after a successful start; if setup throws, the next call repeats all of it.
            started = true;
            // MicroEmulator's serviceRepaints() can miss the end of the paint it waits for and then waits for the
            // next paint: a steady repaint keeps such a wait short
            Thread pump = new Thread(() -> {
                while (true) {
                    if (NaviMap.getScreen() != null) {
                        NaviMap.getScreen().repaint();
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            // Daemon, so the endless loop does not keep the JVM alive after the tests.
            pump.setDaemon(true);
            pump.start();
        }
        waitFor(() -> NaviMap.getMidlet() != null && NaviMap.getMidlet().getMap() != null
                && currentScreen() == NaviMap.getMidlet().getMap(), 10000);
        MapCanvas map = NaviMap.getMidlet().getMap();
        // Taken once per JVM; starts made by startAgain leave it unchanged.
        if (firstView == null) {
            firstView = new long[] {map.getMapX(), map.getMapY(), map.getZoom()};
        }
        return NaviMap.getMidlet();
    }

    /** Answers "yes" to the exit confirmation on screen and waits until the midlet is destroyed. */
    static void confirmExit() throws Exception {
        NaviMap old = NaviMap.getMidlet();
        display().keyPressed(-6);
        // The host drops the midlet's context once it is destroyed.
        waitFor(() -> MIDletBridge.getMIDletContext(old) == null, 10000);
    }

    /** Starts the midlet again in the same host, with the record stores the last one left. */
    static NaviMap startAgain() throws Exception {
        NaviMap old = NaviMap.getMidlet();
        // a phone loads the classes anew for each start; this host keeps NaviMap's statics in one class loader
        Field provider = NaviMap.class.getDeclaredField("locationHub");
        provider.setAccessible(true);
        provider.set(null, null);
        Field source = NaviMap.class.getDeclaredField("locationSupplierId");
        source.setAccessible(true);
        source.setInt(null, NaviMap.CELLID_LOCATION_SUPPLIER_ID);
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
        waitFor(() -> NaviMap.getMidlet() != old, 10000);
        return midlet();
    }

    /** Opens the main menu of the map and chooses its item (7 is Options, 8 Exit). */
    static void mainMenu(int index) throws Exception {
        key(-6);
        choose((PopupMenu) field(NaviMap.getMidlet().getMap(), "mainMenu"), index);
    }

    /** Moves the selection of the menu on screen to the item and chooses it. */
    static void choose(int index) throws Exception {
        choose((PopupMenu) currentScreen(), index);
    }

    private static void choose(PopupMenu menu, int index) throws Exception {
        // Presses down at most once per item and stops at the index. If the index is never
        // reached, the item where the selection stopped is chosen.
        for (int i = 0; i < menu.items.length && menu.selectedIndex != index; i++) {
            key(-2);
        }
        key(-5);
    }

    /** Waits until every tile of the map's view has its image data. */
    static boolean viewLoaded(MapCanvas map) throws Exception {
        int zoom = map.getZoom();
        long scale = ScaleTable.scales[zoom];
        int w = map.getScreenWidth();
        int h = map.getScreenHeight();
        long x = map.getMapX();
        long y = map.getMapY();
        // scale map units span one 128-pixel tile, so scale / 128 units make one pixel. With scale
        // 1280, x 128000 and w 240, the view covers units 126800..129190, which is columns
        // 99..100. Division truncates, so this holds only for non-negative coordinates.
        for (int c = (int) ((x - w / 2 * scale / 128) / scale); c <= (x + (w / 2 - 1) * scale / 128) / scale; c++) {
            for (int r = (int) ((y - h / 2 * scale / 128) / scale); r <= (y + (h / 2 - 1) * scale / 128) / scale; r++) {
                final TileImage[] tile = new TileImage[1];
                final int column = c;
                final int row = r;
                // Each tile gets its own 10 s, so the whole wait can be longer.
                if (!waitFor(() -> (tile[0] = map.getTile(column, row, zoom)) != null && tile[0].hasData(), 10000)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A private field of the app, read for checks. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the runtime class, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static View currentScreen() {
        try {
            Field f = ScreenCanvas.class.getDeclaredField("currentScreen");
            f.setAccessible(true);
            return (View) f.get(NaviMap.getScreen());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(NaviMap.getMidlet()).getDisplayAccess();
    }

    /** Lets the event queue run and the screen repaint. */
    static void settle() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // callSerially runs after events already queued; after 5 s the wait goes on regardless.
        Display.getDisplay(NaviMap.getMidlet()).callSerially(latch::countDown);
        latch.await(5, TimeUnit.SECONDS);
        display().serviceRepaints();
    }

    static void key(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        // Settling after both press and release lets each event be handled before the next.
        settle();
        display().keyReleased(keyCode);
        settle();
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        settle();
        display().pointerReleased(x, y);
        settle();
    }

    static void drag(int x1, int y1, int x2, int y2) throws Exception {
        display().pointerPressed(x1, y1);
        settle();
        // One midpoint move makes the drag arrive as two steps.
        display().pointerDragged((x1 + x2) / 2, (y1 + y2) / 2);
        settle();
        display().pointerDragged(x2, y2);
        settle();
        display().pointerReleased(x2, y2);
        settle();
    }

    /** The screen as it is painted now. */
    static Image shot() {
        Image img = Image.createImage(NaviMap.getScreen().getWidth(), NaviMap.getScreen().getHeight());
        display().paint(img.getGraphics());
        return img;
    }

    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, leaving 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked at least once even for 0 ms; it is polled every 20 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Results of delete are ignored; a missing path does nothing.
        file.delete();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
