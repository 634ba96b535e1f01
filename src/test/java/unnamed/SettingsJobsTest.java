/*
 * Drives the running midlet through its keys and menus to check the jam layer, the tile file
 * cache, the connection choice and the interface language. Before each test, showMap puts the map
 * on screen at zoom 10 around the fixed point X,Y. Each test then presses keys and picks menu
 * items through Emulator, and checks the state of the map, cache, midlet or Strings. All tests
 * share the midlet that Emulator.midlet() returns, so a test first resets what an earlier one may
 * have left, such as turning the jam layer off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import su.draravex.j2me.NaviMap;

/** Traffic jams, tile cache, connection and language, through NaviMap as the host starts it. */
public class SettingsJobsTest {
    /**
     * Fixed coordinates in the map's own units; a tile's column and row come from dividing them by
     * ScaleTable.scales at the zoom in use, as the tests below do.
     */
    private static final long X = 10141781;
    private static final long Y = 11532402;
    private NaviMap midlet;
    private MapCanvas map;

    @Before
    public void showMap() throws Exception {
        midlet = Emulator.midlet();
        map = midlet.getMap();
        NaviMap.getScreen().show(map);
        map.setView(10, X, Y);
        Emulator.settle();
    }

    @Test
    public void starKeyMenuAndOptionsDriveTheJamsLayer() throws Exception {
        // The layer's state carries over between tests, so it is turned off first; the star key is
        // then shown to switch it on rather than just flip an unknown state.
        if (map.isJamsEnabled()) {
            map.toggleJams();
        }
        Emulator.key('*');
        assertTrue(map.isJamsEnabled());
        // Drawing follows loading, so the screenshot is retried for up to 10 s until one of
        // hasJamPixel's colours appears.
        assertTrue("jams drawn", Emulator.waitFor(() -> hasJamPixel(Emulator.shot()), 10000));
        TileImage tile = map.getTile((int) (X / ScaleTable.scales[10]), (int) (Y / ScaleTable.scales[10]), 10);
        long loaded = ((Long) Emulator.field(tile, "lastUpdated")).longValue();
        // Waiting 20 ms lets a reload give a strictly larger lastUpdated even on a coarse clock.
        Thread.sleep(20);
        Emulator.mainMenu(5);
        assertTrue("refreshed from the menu", Emulator.waitFor(() -> lastUpdated(tile) > loaded, 10000));
        // Item 1 under menu 7 opens a popup whose item 1 is selectable while the layer is on;
        // choosing item 0 turns the layer off and returns straight to the map.
        Emulator.mainMenu(7);
        Emulator.choose(1);
        assertTrue(PopupMenu.isItemSelectableFor((PopupMenu) Emulator.currentScreen(), 1));
        Emulator.choose(0);
        assertFalse(map.isJamsEnabled());
        assertSame(map, Emulator.currentScreen());
        Emulator.mainMenu(7);
        Emulator.choose(1);
        assertFalse("refresh only while the layer is on", PopupMenu.isItemSelectableFor((PopupMenu) Emulator.currentScreen(), 1));
        Emulator.key(-7);
    }

    @Test
    public void loadedTilesComeBackFromTheFileCacheAndTheCacheMenuManagesIt() throws Exception {
        TileCache cache = midlet.getTileCache();
        if (map.isJamsEnabled()) {
            map.toggleJams();
        }
        // At zoom 14 the tile under X,Y is column X / scales[14] and row Y / scales[14].
        map.setView(14, X, Y);
        int column = (int) (X / ScaleTable.scales[14]);
        int row = (int) (Y / ScaleTable.scales[14]);
        assertTrue(Emulator.viewLoaded(map));
        assertNotNull(cache.getTile(column, row, 14, 't'));
        map.setView(8, X, Y);
        // Zooming out to 8 until the zoom-14 tile loses its data forces the next zoom-14 view to
        // load it again.
        assertTrue(Emulator.waitFor(() -> !map.getTile(column, row, 14).hasData(), 10000));
        long downloaded = map.getStatusBar().bytesLoaded;
        map.setView(14, X, Y);
        assertTrue(Emulator.waitFor(() -> map.getTile(column, row, 14).hasData(), 10000));
        // bytesLoaded stays unchanged only if the reload read the tile from the file cache rather
        // than the server.
        assertEquals("read from the cache, not the server", downloaded, map.getStatusBar().bytesLoaded);

        Emulator.mainMenu(7);
        Emulator.choose(4);
        PopupMenu cacheMenu = (PopupMenu) Emulator.currentScreen();
        // Items 2 and then 1 set the cache limit to 5 * 1024 * 1024 = 5242880 bytes and return to
        // the cache menu.
        Emulator.choose(2);
        Emulator.choose(1);
        assertEquals(5 * 1024 * 1024, cache.getMaxSize());
        assertSame(cacheMenu, Emulator.currentScreen());

        // Making a second filesystem root in the emulator's home folder gives the root chooser at
        // least two entries.
        new File(System.getProperty("user.home"), ".microemulator/filesystem/e").mkdirs();
        Emulator.choose(1);
        PopupMenu roots = (PopupMenu) Emulator.currentScreen();
        assertEquals(cache.getCachePath(), roots.items[roots.selectedIndex].getLabel());
        // Picks whichever of entries 0 and 1 is not preselected, so the cache path must change.
        int other = roots.selectedIndex == 0 ? 1 : 0;
        String root = roots.items[other].getLabel();
        Emulator.choose(other);
        assertTrue(Emulator.waitFor(() -> Emulator.currentScreen() == cacheMenu, 10000));
        assertEquals(root, cache.getCachePath());

        // Stores a 3-byte tile so that the confirmed clear (key -6) has something to remove.
        assertTrue(cache.putTile(column, row, 14, 't', new byte[] {1, 2, 3}));
        Emulator.choose(0);
        assertTrue(Emulator.currentScreen() instanceof ClearCacheConfirm);
        Emulator.key(-6);
        assertTrue(Emulator.waitFor(() -> cache.getTile(column, row, 14, 't') == null, 10000));
        Emulator.key(-7);
    }

    @Test
    public void connectionSettingSwitchesToTheSocketProtocolAndDiagnosticsListIt() throws Exception {
        Emulator.mainMenu(7);
        Emulator.choose(3);
        Emulator.choose(2);
        // The connection popup preselects index 1 while HTTP is in use.
        assertEquals("HTTP selected", 1, ((PopupMenu) Emulator.currentScreen()).selectedIndex);
        Emulator.choose(0);
        assertTrue(midlet.isSocketProtocol());
        // Shifting X by 77777 gives a tile at zoom 15 that is requested with the socket protocol
        // set.
        map.setView(15, X + 77777, Y);
        int column = (int) ((X + 77777) / ScaleTable.scales[15]);
        int row = (int) (Y / ScaleTable.scales[15]);
        assertTrue(Emulator.waitFor(() -> map.getTile(column, row, 15) != null && map.getTile(column, row, 15).hasData(), 10000));
        TileDownloader downloader = (TileDownloader) Emulator.field(midlet, "downloader");
        assertNotNull("tiles came over the socket", Emulator.field(downloader, "socket"));

        Emulator.choose(1);
        // Reads the field through MessageScreen.class because getDeclaredField does not search
        // superclasses of the screen's runtime class.
        String[] lines = (String[]) field(Emulator.currentScreen(), MessageScreen.class, "items");
        assertEquals("MCC: 250", lines[3]);
        assertEquals("JSR75: 1.0", lines[6]);
        assertEquals("Connection: Socket", lines[7]);
        Emulator.key(-7);
        // Switches back to HTTP so later tests start on it.
        Emulator.choose(2);
        Emulator.choose(1);
        assertFalse(midlet.isSocketProtocol());
        Emulator.key(-7);
    }

    @Test
    public void languageSwitchesEveryWordAndIsKeptAcrossStarts() throws Exception {
        Emulator.mainMenu(7);
        Emulator.choose(0);
        Emulator.choose(1);
        assertEquals("ru", Strings.getLanguage());
        assertEquals("Выход", Strings.translate("exit"));
        Emulator.key(-7);
        Emulator.mainMenu(8);
        // English is set in memory before the restart, so reading "ru" afterwards shows the choice
        // was saved and loaded at startup.
        Emulator.confirmExit();
        Strings.setLanguage("en");
        Emulator.startAgain();
        assertEquals("ru", Strings.getLanguage());
        assertEquals("Выход", Strings.translate("exit"));
        Strings.setLanguage("en");
        assertEquals("Exit", Strings.translate("exit"));
    }

    /**
     * Wraps the checked reflection exception so the method can be called inside a waitFor lambda.
     */
    private static long lastUpdated(TileImage tile) {
        try {
            return ((Long) Emulator.field(tile, "lastUpdated")).longValue();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Scans every second pixel in each direction, skipping 30-pixel bands at the top, bottom and
     * left. On a 240x320 image it checks y from 30 to 288 and x from 30 to 238, and returns on the
     * first pixel matching any of the three exact colours.
     */
    private static boolean hasJamPixel(Image img) {
        for (int y = 30; y < img.getHeight() - 30; y += 2) {
            for (int x = 30; x < img.getWidth(); x += 2) {
                int p = Emulator.pixel(img, x, y);
                if (p == 0x00B000 || p == 0xE0C000 || p == 0xD00000) {
                    return true;
                }
            }
        }
        return false;
    }
}
