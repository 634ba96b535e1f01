package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import su.draravex.j2me.NaviMap;

/** The map jobs, through NaviMap as MicroEmulator's host starts it. */
public class MapJobsTest {
    private static final long X = 10141781;
    private static final long Y = 11532402;
    private MapCanvas map;

    @Before
    public void showMap() throws Exception {
        map = Emulator.midlet().getMap();
        NaviMap.getScreen().show(map);
        map.setView(10, X, Y);
        Emulator.settle();
    }

    @Test
    public void startShowsTheMapWithTilesFromTheTileServer() throws Exception {
        assertEquals(X, Emulator.firstView[0]);
        assertEquals(Y, Emulator.firstView[1]);
        assertEquals(6, Emulator.firstView[2]);
        assertTrue(Emulator.waitFor(() -> map.getMapControls().bytesUsed > 0, 10000));
        assertTrue(Emulator.waitFor(() -> hasTilePixel(Emulator.shot()), 10000));
        Image screen = Emulator.shot();
        int cx = NaviMap.getScreen().getWidth() / 2;
        int cy = NaviMap.getScreen().getHeight() / 2;
        assertEquals("centre mark", 0, Emulator.pixel(screen, cx + 5, cy));
        assertEquals("centre mark", 0, Emulator.pixel(screen, cx, cy - 5));
    }

    @Test
    public void arrowKeysAndDragMoveTheMap() throws Exception {
        int scale = ScaleTable.scales[10];
        Emulator.key(-4);
        assertEquals(X + 32 * scale / 128, map.getStartTime());
        long before = map.getStartTime();
        Emulator.display().keyPressed(-4);
        Thread.sleep(700);
        Emulator.display().keyReleased(-4);
        Emulator.settle();
        assertTrue("a held key moves further than a press", map.getStartTime() - before > 64 * scale / 128);
        map.setView(10, X, Y);
        Emulator.drag(120, 160, 60, 100);
        assertEquals(X + 60 * scale / 128, map.getStartTime());
        assertEquals(Y - 60 * scale / 128, map.getEndTime());
    }

    @Test
    public void zoomKeys() throws Exception {
        Emulator.key('1');
        assertEquals(11, map.getCount());
        Emulator.key('7');
        assertEquals(10, map.getCount());
        Emulator.key('3');
        assertEquals(17, map.getCount());
        Emulator.key('9');
        assertEquals(3, map.getCount());
    }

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
