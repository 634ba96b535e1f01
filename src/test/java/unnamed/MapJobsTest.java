/*
 * Drives the midlet through the Emulator harness and checks the map's jobs: the first view and
 * tile loading, panning by keys and by drag, zooming by keys, slider and main menu, key release
 * off the paint thread, pause and resume, and exit and restart keeping the view. All tests share
 * one running midlet, because midlet() starts it only once per JVM. So each test relies on showMap
 * resetting the view, and must leave the map usable for the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import su.draravex.j2me.NaviMap;

/** The map jobs, through NaviMap as MicroEmulator's host starts it. */
public class MapJobsTest {
    /**
     * The centre the app shows on a first start, as asserted against firstView, and the centre
     * every test resets to.
     */
    private static final long X = 10141781;
    private static final long Y = 11532402;
    private MapCanvas map;

    @Before
    public void showMap() throws Exception {
        // midlet() waits until the map is the current screen, so show and setView act on a live
        // canvas. settle then lets the queued repaint run.
        map = Emulator.midlet().getMap();
        NaviMap.getScreen().show(map);
        map.setView(10, X, Y);
        Emulator.settle();
    }

    @Test
    public void startShowsTheMapWithTilesFromTheTileServer() throws Exception {
        // firstView is taken once per JVM at the first start, so setView calls and restarts made
        // by other tests do not change it.
        assertEquals(X, Emulator.firstView[0]);
        assertEquals(Y, Emulator.firstView[1]);
        assertEquals(6, Emulator.firstView[2]);
        assertTrue(Emulator.waitFor(() -> map.getStatusBar().bytesLoaded > 0, 10000));
        // hasTilePixel looks for a pixel whose low byte is 214. Up to 10 s is allowed for tiles to
        // be drawn.
        assertTrue(Emulator.waitFor(() -> hasTilePixel(Emulator.shot()), 10000));
        Image screen = Emulator.shot();
        int cx = NaviMap.getScreen().getWidth() / 2;
        int cy = NaviMap.getScreen().getHeight() / 2;
        // Black pixels 5 px right of the centre and 5 px above it are taken as the centre mark.
        assertEquals("centre mark", 0, Emulator.pixel(screen, cx + 5, cy));
        assertEquals("centre mark", 0, Emulator.pixel(screen, cx, cy - 5));
    }

    @Test
    public void arrowKeysAndDragMoveTheMap() throws Exception {
        // scale is map units per 128-pixel tile at zoom 10, so a shift of n pixels is n * scale /
        // 128 units.
        int scale = ScaleTable.scales[10];
        // One press and release of -4 moves the centre 32 px in x.
        Emulator.key(-4);
        assertEquals(X + 32 * scale / 128, map.getMapX());
        long before = map.getMapX();
        // Holding the key for 700 ms must repeat the step, moving the centre more than two
        // presses' worth (64 px).
        Emulator.display().keyPressed(-4);
        Thread.sleep(700);
        Emulator.display().keyReleased(-4);
        Emulator.settle();
        assertTrue("a held key moves further than a press", map.getMapX() - before > 64 * scale / 128);
        map.setView(10, X, Y);
        // The pointer moves 60 px left and 60 px up. The centre x grows by 60 px of units and y
        // falls by the same amount.
        Emulator.drag(120, 160, 60, 100);
        assertEquals(X + 60 * scale / 128, map.getMapX());
        assertEquals(Y - 60 * scale / 128, map.getMapY());
    }

    @Test
    public void zoomKeys() throws Exception {
        // '1' and '7' step the zoom by one (10 to 11 and back), while '3' and '9' jump to the
        // ends, 17 and 3.
        Emulator.key('1');
        assertEquals(11, map.getZoom());
        Emulator.key('7');
        assertEquals(10, map.getZoom());
        Emulator.key('3');
        assertEquals(17, map.getZoom());
        Emulator.key('9');
        assertEquals(3, map.getZoom());
    }

    @Test
    public void sliderEndsAndTrackZoom() throws Exception {
        Image bar = NaviMap.getImages().getImage("bar");
        // The track runs from half a bar image below the top to above the soft-key image. Taps at
        // its two ends step the zoom in and out, and dragging from its middle to near the top sets
        // the maximum, 17.
        int top = bar.getHeight() / 2;
        int length = NaviMap.getScreen().getHeight() - NaviMap.getImages().getImage("soft").getHeight() - bar.getHeight();
        Emulator.tap(bar.getWidth() / 2, top + bar.getHeight() / 2);
        assertEquals(11, map.getZoom());
        Emulator.tap(bar.getWidth() / 2, top + length - bar.getHeight() / 2);
        assertEquals(10, map.getZoom());
        Emulator.drag(bar.getWidth() / 2, top + length / 2, bar.getWidth() / 2, top + bar.getHeight() + 3);
        assertEquals(17, map.getZoom());
    }

    @Test
    public void mainMenuZoomsAndGreysWhatTheLimitsForbid() throws Exception {
        // At zoom 16 the first -6 opens the menu and the second chooses its first item, which
        // gives 17. At the maximum, items 0 and 2 are grey. Two -2 presses and -5 then choose the
        // item that sets the minimum, 3, where items 1 and 3 are grey. -7 closes the menu.
        map.setView(16, X, Y);
        MainMenu menu = (MainMenu) Emulator.field(map, "mainMenu");
        Emulator.key(-6);
        assertTrue(menu.expanded);
        Emulator.key(-6);
        assertFalse(menu.expanded);
        assertEquals(17, map.getZoom());
        Emulator.key(-6);
        assertFalse(PopupMenu.isItemSelectableFor(menu, 0));
        assertFalse(PopupMenu.isItemSelectableFor(menu, 2));
        assertTrue(PopupMenu.isItemSelectableFor(menu, 3));
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals("min zoom", 3, map.getZoom());
        Emulator.key(-6);
        assertFalse(PopupMenu.isItemSelectableFor(menu, 1));
        assertFalse(PopupMenu.isItemSelectableFor(menu, 3));
        Emulator.key(-7);
        assertFalse(menu.expanded);
    }

    @Test
    public void releasingAKeyOffThePaintThreadLeavesTheMapFree() throws Exception {
        // as on a phone that paints on a thread of its own
        Thread keys = new Thread(() -> {
            // Runs on a thread other than the event thread, as the comment above says.
            map.onKeyPress(-4, Canvas.RIGHT);
            map.onKeyRelease(-4, Canvas.RIGHT);
        });
        keys.setDaemon(true);
        keys.start();
        // The join is bounded at 5 s. The thread is a daemon, so a thread stuck in a deadlock does
        // not keep the JVM alive after the failure.
        keys.join(5000);
        assertFalse("the release waits for a paint that waits for the release", keys.isAlive());
        // The centre has moved exactly one 32 px step, so the release stopped any repeat.
        assertEquals(X + 32 * ScaleTable.scales[10] / 128, map.getMapX());
    }

    @Test
    public void pauseStopsTheMapWorkersAndStartResumesThem() throws Exception {
        MIDletAccess app = MIDletBridge.getMIDletAccess(NaviMap.getMidlet());
        // The worker's private running flag is read through reflection. pauseApp must clear it and
        // startApp must set it again.
        Object worker = Emulator.field(map, "refreshThread");
        app.pauseApp();
        assertFalse((Boolean) Emulator.field(worker, "running"));
        // Another Displayable is current when startApp runs, so the resume happens while the app's
        // canvas is not on screen.
        NaviMap.getDisplay().setCurrent(new Form("incoming call")); // the phone's screen while the app is paused
        Emulator.settle();
        app.startApp();
        Emulator.settle();
        assertTrue((Boolean) Emulator.field(worker, "running"));
    }

    @Test
    public void menusWithoutATitleOrImagesTakeTaps() throws Exception {
        // A menu with a null title must draw without failing.
        PopupMenu untitled = new PopupMenu(map, null, 4, 16);
        untitled.setItems(PopupMenu.createItems(new String[] {"zoomIn"}));
        untitled.draw(Image.createImage(240, 320).getGraphics());

        WaitScreen wait = WaitScreen.create("pleasewait");
        NaviMap.getScreen().show(wait);
        Field images = NaviMap.class.getDeclaredField("images");
        images.setAccessible(true);
        Object loaded = images.get(null);
        // With the image bundle cleared, a press near the bottom-left of the WaitScreen must still
        // be taken and released without failing. The finally block puts the bundle back and shows
        // the map again.
        images.set(null, null); // the image bundle could not be read
        try {
            Point p = new Point(5, NaviMap.getScreen().getHeight() - 5);
            assertTrue(wait.onPointerPress(p));
            wait.onPointerRelease(p);
        } finally {
            images.set(null, loaded);
            NaviMap.getScreen().show(map);
        }
    }

    @Test
    public void exitAsksThenKeepsTheViewForTheNextStart() throws Exception {
        // Before exit the test sets a view and turns jams on. -7 at the confirmation returns to
        // the map. A second exit is confirmed, and the restarted midlet must show the same centre,
        // zoom and jams flag.
        map.setView(12, X + 5000, Y - 7000);
        map.toggleJams();
        Emulator.mainMenu(8);
        assertTrue(Emulator.currentScreen() instanceof ExitConfirm);
        Emulator.key(-7);
        assertSame(map, Emulator.currentScreen());
        Emulator.mainMenu(8);
        Emulator.confirmExit();
        MapCanvas next = Emulator.startAgain().getMap();
        assertEquals(X + 5000, next.getMapX());
        assertEquals(Y - 7000, next.getMapY());
        assertEquals(12, next.getZoom());
        assertTrue(next.isJamsEnabled());
        // Toggling jams back leaves the running map with jams as they were before this test.
        next.toggleJams();
    }

    @Test
    public void allTilesOfTheViewAreLoaded() throws Exception {
        // viewLoaded waits up to 10 s for each tile that overlaps the screen at zoom 12.
        map.setView(12, X, Y);
        assertTrue(Emulator.viewLoaded(map));
    }

    @Test
    public void screenPointsRoundTripThroughMapCells() throws Exception {
        // The corners of a 240 x 320 screen, its centre (120, 160) and points around them. Each
        // must map to a cell with offsets in 0..127 and come back within 1 px.
        int[][] points = {{0, 0}, {5, 300}, {119, 161}, {120, 160}, {200, 20}, {239, 319}};
        for (int[] p : points) {
            MapPoint cell = MapCanvas.screenToPointOf(map, p[0], p[1]);
            assertTrue(cell.columnOffset >= 0 && cell.columnOffset < 128 && cell.rowOffset >= 0 && cell.rowOffset < 128);
            assertEquals(p[0], map.screenXOf(cell), 1);
            assertEquals(p[1], map.screenYOf(cell), 1);
        }
    }

    /**
     * Samples every 7th pixel, skipping 40 px at the top, bottom and left, for a low byte of 214.
     */
    private static boolean hasTilePixel(Image img) {
        for (int y = 40; y < img.getHeight() - 40; y += 7) {
            for (int x = 40; x < img.getWidth(); x += 7) {
                if ((Emulator.pixel(img, x, y) & 0xFF) == 214) {
                    return true;
                }
            }
        }
        return false;
    }
}
