/*
 * Checks the rules beneath the tile cache, the tile downloader and the word lists, calling those
 * classes directly instead of going through the menus. Both storages, Jsr75Storage and
 * NonJsr75Storage, go through one shared least-recently-used check. Separate tests cover registry
 * persistence, per-layer keys, cut-short downloads, image reuse, the socket session and the word
 * lists. Private members such as readTile, lastActivity and imageCount are reached by reflection.
 * Every test calls Emulator.midlet() first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import su.draravex.j2me.NaviMap;

/** The rules the tile cache, the tile socket protocol and the word lists rest on. */
public class TileCacheRulesTest {

    @Test
    public void leastRecentlyUsedTilesLeaveFirstOnceTheLimitIsReached() throws Exception {
        Emulator.midlet();
        Jsr75Storage files = new Jsr75Storage("t/");
        // The file storage uses its own registry; the record-store storage is paired with an
        // RmsRegistry over the same records.
        checkLeastRecentlyUsedLeavesFirst(files, files.openRegistry());
        NonJsr75Storage records = new NonJsr75Storage();
        checkLeastRecentlyUsedLeavesFirst(records, new RmsRegistry(records));
        records.close();
    }

    /**
     * Three 1000-byte tiles fit under the 1 MiB limit, and the 5 ms sleeps give them distinct use
     * times. Shrinking the limit to the stored size means any further put must evict. Reading tile
     * 1 refreshes it, so tile 2 is the oldest and is the one evicted when tile 4 arrives.
     */
    private static void checkLeastRecentlyUsedLeavesFirst(TileStore store, CacheRegistry registry) throws Exception {
        TileCache cache = new TileCache(store, registry);
        cache.clear();
        cache.setMaxSize(1 << 20);
        byte[] tile = new byte[1000];
        for (int x = 1; x <= 3; x++) {
            assertTrue(cache.putTile(x, 7, 12, 't', tile));
            Thread.sleep(5);
        }
        cache.setMaxSize(store.getSize());
        assertNotNull(cache.getTile(1, 7, 12, 't'));
        Thread.sleep(5);
        assertTrue(cache.putTile(4, 7, 12, 't', tile));
        assertNull("least recently used", cache.getTile(2, 7, 12, 't'));
        assertNotNull(cache.getTile(1, 7, 12, 't'));
        assertNotNull(cache.getTile(3, 7, 12, 't'));
        assertNotNull(cache.getTile(4, 7, 12, 't'));
        cache.clear();
        assertNull(cache.getTile(1, 7, 12, 't'));
    }

    @Test
    public void registryKeepsItsQueueAndTheCacheSizeAcrossOpens() throws Exception {
        Emulator.midlet();
        Jsr75Storage store = new Jsr75Storage("r/");
        CacheRegistry registry = store.openRegistry();
        registry.clear();
        store.clear();
        for (int x = 1; x <= 3; x++) {
            store.put(x, 5, 9, 't', new byte[100 * x]);
            // The entries hold sizes 100, 200 and 300. Their last two values set the order, and
            // updating entry 1 to 9 moves it behind entries 2 and 3.
            registry.addItem(new RegistryEntry(x, 5, 9, 't', 100 * x, x, x));
        }
        registry.updateItem(new RegistryEntry(1, 5, 9, 't', 100, 9, 9));
        registry.save();

        // A new storage on the same prefix must read back what save wrote.
        Jsr75Storage again = new Jsr75Storage("r/");
        Vector queue = again.openRegistry().getOldest(Long.MAX_VALUE);
        assertEquals(store.getSize(), again.getSize());
        assertEquals(3, queue.size());
        int[] order = {2, 3, 1};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((RegistryEntry) queue.elementAt(i)).tileX);
        }
        // Oldest first, the sizes run 200 and then 500 in total; the asked 201 is passed once the
        // second entry is added, so two entries come back.
        assertEquals("items up to the asked size", 2, again.openRegistry().getOldest(201).size());
    }

    @Test
    public void layersOfOneTileAreCachedApart() throws Exception {
        Emulator.midlet();
        Jsr75Storage files = new Jsr75Storage("l/");
        // The layer character keeps 't' and 'j' data apart for the same column, row and zoom.
        assertTrue(files.put(3, 4, 9, 't', new byte[] {1}));
        assertTrue(files.put(3, 4, 9, 'j', new byte[] {2, 2}));
        assertEquals(1, files.get(3, 4, 9, 't').length);
        assertEquals(2, files.get(3, 4, 9, 'j').length);
    }

    @Test
    public void aTileCutShortIsNeitherShownNorCached() throws Exception {
        NaviMap midlet = Emulator.midlet();
        TileImage tile = new TileImage(5, 6, 11);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The stream announces 1000 bytes but holds 400, so readTile must fail with an
        // IOException, which reflection wraps in InvocationTargetException.
        out.writeInt(1000);
        out.write(new byte[400]);
        Method readTile = TileDownloader.class.getDeclaredMethod("readTile", DataInputStream.class, TileRequest.class);
        readTile.setAccessible(true);
        InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                () -> readTile.invoke(Emulator.field(midlet, "downloader"), new DataInputStream(
                        new ByteArrayInputStream(bytes.toByteArray())), new TileRequest('t', 5, 6, 11, tile)));
        assertTrue(thrown.getCause() instanceof IOException);
        assertFalse(tile.hasData());
        assertNull(midlet.getTileCache().getTile(5, 6, 11, 't'));
    }

    @Test
    public void aTileGivenNewDataKeepsItsDecodedImage() throws Exception {
        Emulator.midlet();
        Field count = TileImage.class.getDeclaredField("imageCount");
        count.setAccessible(true);
        byte before = count.getByte(null);
        count.setByte(null, (byte) 0); // as on a fresh start
        TileImage tile = new TileImage(1, 2, 3);
        try {
            // Each of the four rounds gives the tile new data and draws it, and the decoded image
            // must still be held afterwards.
            for (int i = 0; i < 4; i++) {
                tile.setImageData(png());
                tile.draw(Image.createImage(128, 128).getGraphics(), 0, 0);
                assertNotNull("decoded once, kept for the next draws", Emulator.field(tile, "image"));
            }
        } finally {
            // Releases the image and restores the shared static count so later tests see the prior
            // state.
            tile.releaseImage();
            count.setByte(null, before);
        }
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 128x128 RGB PNG, so setImageData receives decodable bytes.
        ImageIO.write(new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    @Test
    public void socketSessionAnswersPingsAndStartsAgainAfterItEnds() throws Exception {
        NaviMap midlet = Emulator.midlet();
        MapCanvas map = midlet.getMap();
        NaviMap.getScreen().show(map);
        TileDownloader downloader = (TileDownloader) Emulator.field(midlet, "downloader");
        midlet.setSocketProtocol(true);
        try {
            // Moving 300000 units east from the shared point makes this view's tiles come over the
            // socket session.
            map.setView(13, 10141781 + 300000, 11532402);
            assertTrue(Emulator.viewLoaded(map));
            assertNotNull(Emulator.field(downloader, "socket"));
            Field idle = TileDownloader.class.getDeclaredField("lastActivity");
            idle.setAccessible(true);
            // Zeroing lastActivity and waiting for it to become positive shows the downloader
            // handled traffic while the session stayed idle.
            idle.setLong(downloader, 0L);
            assertTrue("ping answered", Emulator.waitFor(() -> lastActivity(idle, downloader) > 0, 5000));
            assertNotNull("the session stays open", Emulator.field(downloader, "socket"));

            // stop closes the session and clears the socket; after start, a new view 300000 units
            // west must open a fresh one.
            downloader.stop();
            assertNull("the session ended", Emulator.field(downloader, "socket"));
            downloader.start();
            map.setView(13, 10141781 - 300000, 11532402);
            assertTrue(Emulator.viewLoaded(map));
            assertNotNull(Emulator.field(downloader, "socket"));
        } finally {
            // Restores HTTP and restarts the downloader for the tests that follow, even on
            // failure.
            midlet.setSocketProtocol(false);
            downloader.start();
        }
    }

    @Test
    public void bothWordListsHoldEveryKeyAndReplaceEachOther() throws Exception {
        Emulator.midlet();
        Hashtable en = words("EN");
        Hashtable ru = words("RU");
        assertEquals(en.keySet(), ru.keySet());
        Strings.setLanguage("ru");
        for (Object key : ru.keySet()) {
            assertEquals(ru.get(key), Strings.translate((String) key));
        }
        Strings.setLanguage("en");
        for (Object key : en.keySet()) {
            assertEquals(en.get(key), Strings.translate((String) key));
        }
        // A string that is not a key comes back unchanged.
        assertEquals("not a key", Strings.translate("not a key"));
    }

    private static long lastActivity(Field field, TileDownloader downloader) {
        try {
            return field.getLong(downloader);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads "/words" plus the language as UTF-8. Each line is split at its first '|', so values
     * may contain further bars, and a line without a bar makes substring throw.
     */
    private static Hashtable words(String language) throws Exception {
        Hashtable words = new Hashtable();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                TileCacheRulesTest.class.getResourceAsStream("/words" + language), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                int bar = line.indexOf('|');
                words.put(line.substring(0, bar), line.substring(bar + 1));
            }
        }
        return words;
    }
}
