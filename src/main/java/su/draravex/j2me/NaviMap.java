/*
 * Runs the map MIDlet. The constructor sets up tile storage and the tile cache. Each startApp
 * reads nine saved settings from the record store and activates the location supplier whose id
 * they hold; the first start also creates the map canvas and starts the tile downloader. Static
 * fields hold the display, screen, image cache, search cache, location hub and suppliers, so other
 * classes reach them through the static getters. destroyApp writes the map state back as nine
 * longs and stops the suppliers, caches and downloader, while pauseApp only hides the map.
 */
package su.draravex.j2me;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.LocationHub;
import unnamed.JsrLocationSupplier;
import unnamed.NonJsr75Storage;
import unnamed.SplashScreen;
import unnamed.TileDownloader;
import unnamed.MapCanvas;
import unnamed.CellPositionTracker;
import unnamed.TileStore;
import unnamed.TileCache;
import unnamed.LocationSupplier;
import unnamed.CacheRegistry;
import unnamed.SearchCache;
import unnamed.Jsr75Storage;
import unnamed.RmsRegistry;
import unnamed.Strings;
import unnamed.MessageScreen;
import unnamed.MapViewport;
import unnamed.PositionListener;
import unnamed.PositionedImage;
import unnamed.GeoUtils;
import unnamed.ImageCache;
import unnamed.ScreenCanvas;

public class NaviMap extends MIDlet {

    private static Display display;
    private static ScreenCanvas screen;
    private static NaviMap midlet;
    private static ImageCache images;

    private static SearchCache searchCache;

    /**
     * Supplier fields stay null until startApp creates them, and stay null when the API a supplier
     * needs is absent or its constructor throws.
     */
    private static LocationSupplier jsr179LocationSupplier;
    private static LocationSupplier jsr82LocationSupplier;
    private static CellPositionTracker cellIdLocationSupplier;
    /**
     * These ids are persisted in settings slot 7 and tell startApp which supplier to activate on
     * the next launch.
     */
    public static final int JSR179_LOCATION_SUPPLIER_ID = 2;
    public static final int JSR82_LOCATION_SUPPLIER_ID = 1;
    public static final int CELLID_LOCATION_SUPPLIER_ID = 0;
    /**
     * Recomputed on every startApp from the presence of the TileStubHack property; any value, even
     * an empty one, turns it on.
     */
    private static boolean useTileStubHack = false;
    private static int locationSupplierId = CELLID_LOCATION_SUPPLIER_ID;



    public static JsrLocationSupplier getJSR179LocationSupplier() {
        return (JsrLocationSupplier) jsr179LocationSupplier;
    }

    public static JsrLocationSupplier getJSR82LocationSupplier() {
        return (JsrLocationSupplier) jsr82LocationSupplier;
    }

    public static CellPositionTracker getCellIdLocationSupplier() {
        return cellIdLocationSupplier;
    }

    /**
     * Hands the supplier to the hub, then matches it by identity against the three known suppliers
     * to update the id saved on exit; an unknown supplier leaves the previous id in place.
     */
    public static void setLocationSupplier(LocationSupplier supplier) {
        locationHub.setSupplier(supplier);
        if (supplier == jsr179LocationSupplier) {
            locationSupplierId = JSR179_LOCATION_SUPPLIER_ID;
        }
        if (supplier == jsr82LocationSupplier) {
            locationSupplierId = JSR82_LOCATION_SUPPLIER_ID;
        }
        if (supplier == cellIdLocationSupplier) {
            locationSupplierId = CELLID_LOCATION_SUPPLIER_ID;
        }
    }

    public static boolean useTileStubHack() {
        return useTileStubHack;
    }

    public static int getLocationSupplierId() {
        return locationSupplierId;
    }

    public static Display getDisplay() {
        return display;
    }

    public static ScreenCanvas getScreen() {
        return screen;
    }

    public static NaviMap getMidlet() {
        return midlet;
    }

    /**
     * Listeners registered before startApp has created the hub are silently dropped.
     */
    public static void registerLocationListener(PositionListener listener) {
        if (NaviMap.locationHub != null) {
            NaviMap.locationHub.listeners.addElement(listener);
        }
    }

    public static ImageCache getImages() {
        return images;
    }

    public static LocationHub getLocationHub() {
        return locationHub;
    }


    /**
     * Initialized before the constructor body runs; getAppProperty yields null when the descriptor
     * lacks the property.
     */
    public final String httpTileUrl = getAppProperty("http-tile-url");

    public static final int MAX_CONNECTION_ATTEMPTS = 5;
    public final String socketTileUrl = getAppProperty("socket-tile-url");

    private MapCanvas map;

    private final TileDownloader downloader;

    private final TileCache tileCache;



    /**
     * Recreated in startApp whenever it is null or has no active supplier.
     */
    private static LocationHub locationHub;



    /**
     * Chooses file-based storage when the file connection API exists, otherwise record-store
     * storage. Storage and registry come from the same object so the tile cache's store and
     * registry agree.
     */
    public NaviMap() {
        TileStore positionStore = null;
        CacheRegistry dataSource = null;
        midlet = this;
        display = Display.getDisplay(this);
        searchCache = new SearchCache();
        Strings.initLocale();
        screen = new ScreenCanvas();
        screen.show(new SplashScreen());

        try {
            if (isJSR75()) {
                Jsr75Storage cache = new Jsr75Storage();
                positionStore = cache;
                dataSource = cache.openRegistry();

            } else {
                NonJsr75Storage storage = new NonJsr75Storage();
                positionStore = storage;
                dataSource = new RmsRegistry(storage);
            }
        } catch (Exception e) {

        }
        // Reached even when storage setup threw, in which case the tile cache is built with a null
        // store and registry.
        downloader = new TileDownloader(this);
        tileCache = new TileCache(positionStore, dataSource);
        // Only the record-store path has a size limit; the cast holds because a non-null store on
        // this path is always a NonJsr75Storage.
        if (!isJSR75() && positionStore != null) {
            tileCache.setMaxSize(((NonJsr75Storage) positionStore).getStorageLimit());
        }
    }

    public MapCanvas getMap() {
        return map;
    }

    public MapViewport getMapViewport() {
        return map;
    }

    public TileCache getTileCache() {
        return tileCache;
    }

    /**
     * destroyApp is called explicitly because MIDP does not call it after notifyDestroyed, so
     * settings and caches are saved here before the platform is told to end.
     */
    public void exit() {
        screen.show(MessageScreen.ofItems(new String[] { "shutdown" }));
        destroyApp(true);
        notifyDestroyed();
    }

    public void setSocketProtocol(boolean enabled) {
        downloader.useSocket = enabled;

    }

    public boolean isSocketProtocol() {
        return downloader.useSocket;
    }

    /**
     * Replaces the whole download queue under its monitor, so the downloader never sees a
     * half-cleared or half-filled queue; an empty vector just empties it.
     */
    public void loadTiles(Vector tiles) {
        synchronized (downloader.queue) {
            downloader.queue.removeAllElements();
            final int size = tiles.size();
            for (int i = 0; i < size; ++i) {
                downloader.queue.addElement(tiles.elementAt(i));
            }
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (map != null) {
            map.onHide();
            // Slot order must match what startApp reads: x, y, zoom, jams flag, tracking flag,
            // tracked x, tracked y, supplier id, socket flag.
            saveSettings(new long[] {
                    map.getMapX(),
                    map.getMapY(),
                    map.getZoom(),
                    map.isJamsEnabled() ? 1 : 0,
                    map.isTracking() ? 1 : 0,
                    map.getTrackedX(),
                    map.getTrackedY(),
                    locationSupplierId,
                    downloader.useSocket ? 1 : 0
            });
        }
        // Suppliers are stopped only when the hub exists, since startApp creates both together.
        if (locationHub != null) {
            if (getCellIdLocationSupplier() != null) {
                getCellIdLocationSupplier().stop();
            }
            if (getJSR179LocationSupplier() != null) {
                getJSR179LocationSupplier().stop();
            }
            if (getJSR82LocationSupplier() != null) {
                getJSR82LocationSupplier().stop();
            }
        }
        tileCache.close();
        searchCache.save();
        downloader.stop();
        Strings.saveLocale();
    }

    protected void pauseApp() {
        if (map != null) {
            map.onHide();
        }
    }

    private static final int SETTINGS_LENGTH = 9;

    /**
     * Shows the message with a notice of exit, waits two seconds so it can be read, then exits; an
     * interrupted sleep exits sooner.
     */
    private void error(String message) {
        screen.show(MessageScreen.ofItems(new String[] { message, "willExit" }));
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {

        }
        exit();

    }

    protected void startApp() {
        long[] settings = loadSettings();
        display.setCurrent(screen);
        useTileStubHack = getAppProperty("TileStubHack") != null;
        // A hub without a supplier, for example when no supplier could be created, is rebuilt on
        // the next start, which retries every supplier.
        if (locationHub == null || locationHub.supplier == null) {
            locationHub = new LocationHub();
            // The saved id is read before any supplier is created so that the matching one is
            // activated as it is built.
            if (settings != null && settings.length == SETTINGS_LENGTH) {
                locationSupplierId = (int) settings[7];
            }
            // Each supplier gets its own try so that a failure in one does not stop the others
            // from being created.
            try {
                if (isJSR179()) {
                    jsr179LocationSupplier = new JsrLocationSupplier(JSR179_LOCATION_SUPPLIER_ID);
                    if (locationSupplierId == JSR179_LOCATION_SUPPLIER_ID) {
                        locationHub.setSupplier(jsr179LocationSupplier);
                    }
                }
            } catch (Exception e) {

            }
            try {
                if (isJSR82()) {
                    jsr82LocationSupplier = new JsrLocationSupplier(JSR82_LOCATION_SUPPLIER_ID);
                    if (locationSupplierId == JSR82_LOCATION_SUPPLIER_ID) {
                        locationHub.setSupplier(jsr82LocationSupplier);
                    }
                }
            } catch (Exception e) {

            }
            // The cell-based supplier is attempted on every rebuild, without an API probe.
            try {
                cellIdLocationSupplier = new CellPositionTracker();
                if (locationSupplierId == CELLID_LOCATION_SUPPLIER_ID) {
                    locationHub.setSupplier(cellIdLocationSupplier);
                }
            } catch (Exception e) {

            }
        }
        // Failing to load images is fatal: error shows a message and ends the MIDlet, and return
        // skips creating the map.
        if (images == null) {
            try {
                images = new ImageCache();

            } catch (IOException e) {
                error("screenError");
                return;
            }
        }
        // The map is built only on the first start; later resumes keep the existing map and only
        // call onShow.
        if (map == null) {
            searchCache.load();
            long x = 10141781;
            long y = 11532402;
            int zoom = 6;
            boolean jamsEnabled = false;
            boolean tracking = false;
            long ox = -1;
            long oy = -1;

            String defaultLon = getAppProperty("X-GeoIP-Lon");
            String defaultLat = getAppProperty("X-GeoIP-Lat");
            String defaultZoom = getAppProperty("X-GeoIP-Scale");
            // All three GeoIP properties must be present to replace the built-in defaults.
            if (defaultLon != null && defaultLat != null && defaultZoom != null) {
                try {
                    x = GeoUtils.microToX(GeoUtils.parseMicro(defaultLon));
                    y = GeoUtils.microToY(GeoUtils.parseMicro(defaultLat));
                    zoom = Integer.parseInt(defaultZoom);
                } catch (Exception e2) {
                    // Any parse failure restores all three built-in defaults, so a valid longitude
                    // is never paired with the default latitude.
                    zoom = 6;
                    y = 11532402;
                    x = 10141781;
                }

            }
            // A complete saved record overrides both the built-in and the GeoIP start point; a
            // record of any other length is ignored.
            if (settings != null && settings.length == SETTINGS_LENGTH) {
                x = settings[0];
                y = settings[1];
                zoom = (int) settings[2];
                jamsEnabled = settings[3] > 0;
                tracking = settings[4] > 0;
                ox = settings[5];
                oy = settings[6];
            }
            // A tracked point of -1, -1 is what the map receives when no settings were saved.
            map = new MapCanvas(x, y, zoom, jamsEnabled, tracking);
            map.setTrackedPoint(ox, oy);

            if (settings != null && settings.length == SETTINGS_LENGTH) {
                downloader.useSocket = settings[8] > 0;
            }
            // The downloader is started once, after the saved socket flag has been applied.
            downloader.start();
        } else {
            map.onShow();
        }
    }

    /**
     * Close errors are swallowed so callers can use this from finally blocks without masking an
     * earlier exception.
     */
    public static void close(Connection o) {
        if (o != null) {
            try {
                o.close();
            } catch (IOException e) {


            }
        }
    }

    public static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {

            }
        }
    }

    /**
     * Encodes each value as an 8-byte big-endian long, so nine values give a 72-byte record. The
     * store holds one record, which is overwritten in place when present. Any failure is
     * swallowed, so settings may simply not be saved.
     */
    private static void saveSettings(long[] data) {
        RecordStore store = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < data.length; ++i) {
                dos.writeLong(data[i]);
            }
            byte[] bytes = baos.toByteArray();
            store = RecordStore.openRecordStore("settings", true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (enumeration.hasNextElement()) {
                store.setRecord(enumeration.nextRecordId(), bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }
        } catch (Exception e) {

        } finally {
            GeoUtils.closeQuietly(dos);
            NaviMap.close(store);
        }
    }

    /**
     * Decodes bytes.length / 8 longs, for example 72 bytes into 9; trailing bytes beyond a
     * multiple of 8 are ignored. Returns null when the store is empty or reading fails, and
     * callers then use defaults.
     */
    private static long[] loadSettings() {
        RecordStore store = null;
        DataInputStream dis = null;
        try {
            store = RecordStore.openRecordStore("settings", true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (enumeration.hasNextElement()) {
                byte[] bytes = enumeration.nextRecord();
                long[] data = new long[bytes.length / 8];
                dis = new DataInputStream(new ByteArrayInputStream(bytes));
                for (int i = 0; i < data.length; ++i) {
                    data[i] = dis.readLong();
                }
                return data;
            }
        } catch (Exception e2) {

            return null;
        } finally {
            GeoUtils.closeQuietly(dis);
            NaviMap.close(store);
        }
        return null;
    }

    public static boolean isJSR75() {
        try {
            // A missing class makes forName throw, and catching Throwable also covers linkage
            // errors raised on devices lacking the API.
            if (Class.forName("javax.microedition.io.file.FileConnection") == null) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    public static boolean isJSR82() {
        try {
            if (Class.forName("javax.bluetooth.LocalDevice") == null) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    public static boolean isJSR179() {
        try {
            if (Class.forName("javax.microedition.location.LocationProvider") == null) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Falls back to -6 when the LeftSoftKey property is absent or not an integer.
     */
    public static int leftSoftKey() {
        try {
            return Integer.parseInt(getMidlet().getAppProperty("LeftSoftKey"));
        } catch (Exception e) {
            return -6;
        }
    }

    /**
     * Same rule as leftSoftKey, with -7 as the fallback.
     */
    public static int rightSoftKey() {
        try {
            return Integer.parseInt(getMidlet().getAppProperty("RightSoftKey"));
        } catch (Exception e) {
            return -7;
        }
    }

    /**
     * An IOException from Connector.open leaves this method unchecked through rethrow, so callers
     * need no throws clause.
     */
    public static Connection getConnection(String url) {
        try {
            Connection connection = Connector.open(url);
            return connection;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Performs a GET and returns the body decoded as UTF-8. A status other than 200 becomes an
     * IOException, and every IOException propagates unchecked.
     */
    public static String requestJson(final String url) {
        HttpConnection c = null;
        InputStream is = null;
        try {
            c = (HttpConnection) getConnection(url);
            c.setRequestMethod("GET");
            int res = c.getResponseCode();
            if (res != 200) {
                throw new IOException();
            }
            is = c.openInputStream();
            String response = PositionedImage.readUtf8(is);

            return response;
        } catch (IOException e) {
            throw rethrow(e);
        } finally {
            // The stream is closed before the connection that owns it, on both success and
            // failure.
            GeoUtils.closeQuietly(is);
            NaviMap.close(c);
        }
    }

    public static SearchCache getSearchCache() {
        return searchCache;
    }

    // Propagates a checked exception without declaring it in the caller's signature
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the original exception object propagate unchanged, and the
        // RuntimeException return type lets callers write throw rethrow(e) so the compiler treats
        // the path as ending.
        throw (T) thrown;
    }

}
