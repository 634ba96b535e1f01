/*
 * Checks searching as the user meets it and the classes beneath it. Soft keys open the panel and
 * its text box, a SearchThread runs the query around the current view, and results are listed and
 * centre the map with a label; history survives a restart. Unit tests cover parsing result records
 * into projected coordinates, splitting quoted packets, the ten-entry history, and saving and
 * loading the search cache. Every test starts on the map at zoom 10 on X, Y, and the teardown
 * waits for a late search thread before returning the display to the map with the main menu folded
 * and no labels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import su.draravex.j2me.NaviMap;

/** The search job, through NaviMap as the host starts it, and the rules it rests on. */
public class SearchJobsTest {
    private static final long X = 10141781;
    private static final long Y = 11532402;
    /**
     * A result record: zoom, longitude, latitude, quoted name, an empty type field, well-known id
     * 2 and an empty last field. The tests expect it back verbatim from the history.
     */
    private static final String KREMLIN = "16, 37.617500, 55.752000, 'Moscow Kremlin', , 2, ";
    private MapCanvas map;

    @Before
    public void showMap() throws Exception {
        map = Emulator.midlet().getMap();
        NaviMap.getScreen().show(map);
        map.setView(10, X, Y);
        Emulator.settle();
    }

    @After
    public void leaveTheMapWithoutLabels() throws Exception {
        // A search left running could change the screen during the next test, so it gets up to
        // five seconds to end.
        SearchThread late = searchThread();
        if (late != null) {
            late.join(5000);
        }
        NaviMap.getDisplay().setCurrent(NaviMap.getScreen());
        ((MainMenu) Emulator.field(NaviMap.getMidlet().getMap(), "mainMenu")).setExpanded(false);
        NaviMap.getMidlet().getMap().clearPois();
        NaviMap.getScreen().show(NaviMap.getMidlet().getMap());
        Emulator.settle();
    }

    @Test
    public void rightSoftKeyOpensThePanel() throws Exception {
        Emulator.key(-7);
        // The panel opens with its query box focused.
        SearchPanel panel = (SearchPanel) Emulator.currentScreen();
        assertSame(panel.searchBox, panel.current);
        Image s = Emulator.shot();
        // Vertical middle of the soft-key bar at the bottom.
        int bottom = s.getHeight() - SearchPanel.getSoftKeyHeight() / 2;
        assertEquals("title bar", 0x505050, Emulator.pixel(s, 2, 5));
        assertEquals("query box on top, focused", 0x78F278, Emulator.pixel(s, 2, SearchPanel.getSoftKeyHeight() + 5));
        assertEquals("list below", 0xE6E6E6, Emulator.pixel(s, s.getWidth() / 2, panel.list.top + 20));
        assertEquals("soft keys", 0x505050, Emulator.pixel(s, 2, bottom));
        assertEquals("soft keys", 0x505050, Emulator.pixel(s, s.getWidth() - 3, bottom));
        Emulator.key(-7);
        assertSame(map, Emulator.currentScreen());
    }

    @Test
    public void queryBoxRefusesAnEmptyQueryAndCancelReturnsToThePanel() throws Exception {
        Emulator.key(-7);
        View panel = Emulator.currentScreen();
        TextBox box = openBox();
        // A query of only spaces counts as empty.
        box.setString("  ");
        command(box, Command.OK);
        assertTrue(Emulator.currentScreen() instanceof EmptyQueryMessage);
        // The message is shown on the map's screen in place of the text box; its right soft key
        // brings the box back.
        assertTrue(Emulator.waitFor(() -> NaviMap.getDisplay().getCurrent() == NaviMap.getScreen(), 5000));
        Emulator.key(-7);
        assertTrue("back to the text box", Emulator.waitFor(() -> NaviMap.getDisplay().getCurrent() == box, 5000));
        command(box, Command.CANCEL);
        assertTrue(Emulator.waitFor(() -> NaviMap.getDisplay().getCurrent() == NaviMap.getScreen(), 5000));
        assertSame(panel, Emulator.currentScreen());
    }

    @Test
    public void findWaitsThenListsTheResultsAroundTheView() throws Exception {
        SearchPanel panel = search("moscow");
        SearchThread thread;
        boolean cancelled;
        // the search thread waits for this lock before it reports: the please-wait screen stays
        synchronized (SearchService.class) {
            assertTrue(Emulator.waitFor(() -> searchThread() != null && Emulator.currentScreen() instanceof SearchProgressScreen, 5000));
            thread = searchThread();
            // The thread was given the view's centre in micro-degrees, its zoom and the screen
            // size.
            assertEquals(GeoUtils.xToMicro(X), Emulator.field(thread, "lon"));
            assertEquals(GeoUtils.yToMicro(Y), Emulator.field(thread, "lat"));
            assertEquals(10, Emulator.field(thread, "zoom"));
            assertEquals(map.getScreenWidth(), Emulator.field(thread, "width"));
            assertEquals(map.getScreenHeight(), Emulator.field(thread, "height"));
            CancellableResultListener listener = (CancellableResultListener) Emulator.field(Emulator.currentScreen(), "listener");
            // Pressed straight on the display while the lock is held, so the cancel lands before
            // any result can; the release follows after the lock is left.
            Emulator.display().keyPressed(-7);
            cancelled = Emulator.waitFor(() -> listener.cancelled, 5000);
        }
        Emulator.display().keyReleased(-7);
        assertTrue("cancel", cancelled);
        // Once the cancelled thread ends, the panel is back on its query box with no results.
        thread.join(5000);
        Emulator.settle();
        assertSame(panel, Emulator.currentScreen());
        assertSame("no results after cancel", panel.searchBox, panel.current);

        // The box keeps the last query, so OK repeats it, this time without the lock.
        TextBox box = openBox();
        assertEquals("moscow", box.getString());
        command(box, Command.OK);
        assertTrue(Emulator.waitFor(() -> Emulator.currentScreen() == panel && panel.current == panel.list, 5000));
        // Row 0 is a header. The first result has no subtitle, and the Kremlin one has Moscow.
        Component[] items = panel.list.items;
        assertEquals("searchResults", items[0].getLabel());
        assertEquals("city of Moscow", ((SearchResultItem) items[1]).result.getText());
        assertNull(((SearchResultItem) items[1]).subtitle);
        SearchResultItem kremlin = (SearchResultItem) items[2];
        assertEquals("Moscow Kremlin", kremlin.result.getText());
        assertEquals("Moscow", kremlin.subtitle);
        Image s = Emulator.shot();
        // Checks the lower half of the Kremlin row, less 2 pixels, against the list background;
        // more than 20 other pixels means the subtitle was drawn.
        int h = kremlin.height / 2 - 2;
        assertTrue("subtitle drawn", s.getWidth() * h - count(s, 0, kremlin.y + kremlin.height / 2, s.getWidth(), h, 0xE6E6E6) > 20);
        Emulator.key(-7);
        assertSame(map, Emulator.currentScreen());
    }

    @Test
    public void noMatchShowsAMessageThenThePanel() throws Exception {
        SearchPanel panel = search("nowhere at all");
        assertTrue(Emulator.waitFor(() -> Emulator.currentScreen() instanceof BackMessage, 5000));
        Emulator.key(-7);
        assertSame(panel, Emulator.currentScreen());
        assertSame(panel.searchBox, panel.current);
    }

    @Test
    public void choosingAResultOrAHistoryItemCentresTheMapWithItsLabel() throws Exception {
        // The fire key picks the first result, and the chosen record then heads the history.
        SearchPanel panel = search("kremlin");
        assertTrue(Emulator.waitFor(() -> panel.current == panel.list, 5000));
        Emulator.key(-5);
        assertCentredWithLabel(map);
        assertEquals(KREMLIN, NaviMap.getSearchCache().getHistory()[0]);

        // Main menu item 8 with confirmation ends the app; after starting again, the panel must
        // still list the history.
        map.setView(10, X, Y);
        Emulator.mainMenu(8);
        Emulator.confirmExit();
        MapCanvas next = Emulator.startAgain().getMap();
        Emulator.key(-7);
        SearchPanel again = (SearchPanel) Emulator.currentScreen();
        assertEquals("previousSearch", again.list.items[0].getLabel());
        assertEquals("Moscow Kremlin", again.list.items[1].getLabel());
        // Down then fire chooses the history item below the header.
        Emulator.key(-2);
        Emulator.key(-5);
        assertCentredWithLabel(next);
    }

    @Test
    public void cleanMapRemovesTheLabelsAndIsEnabledOnlyWhileOneIsShown() throws Exception {
        SearchResult kremlin = new SearchResult(KREMLIN);
        map.setPoi(kremlin);
        // At zoom 16 on the result's own point, the label falls in the box that
        // assertCentredWithLabel checks.
        map.setView(16, kremlin.x, kremlin.y);
        assertCentredWithLabel(map);
        MainMenu menu = (MainMenu) Emulator.field(map, "mainMenu");
        // Main menu item 6 removes the labels, leaving none of the label's background or blue
        // pixels in that box.
        Emulator.mainMenu(6);
        assertEquals(0, MapCanvas.poisOf(map).size());
        Image s = Emulator.shot();
        assertEquals("label gone", 0, count(s, 48, 70, 80, 46, 0xE6E6E6) + count(s, 48, 70, 80, 46, 0x0000FF));
        // With no label left, item 6 is no longer selectable; the right soft key folds the menu.
        Emulator.key(-6);
        assertFalse(PopupMenu.isItemSelectableFor(menu, 6));
        Emulator.key(-7);
        assertFalse(menu.expanded);
    }

    @Test
    public void resultRecordsSplitQuotedFieldsAndFillTypeTemplates() {
        // Fields are zoom, longitude, latitude, quoted name, type id, well-known id and quoted
        // subtitle; commas inside quotes stay in their field.
        SearchResult r = new SearchResult("16, 37.617500, 55.752000, 'Red Square, Moscow', 3, 2, 'Kremlin, 1'");
        assertEquals(16, r.zoom);
        // Both expectations use one scale per degree: 46603.38 for x, and that times 180/π (about
        // 2670176.7) for y's Mercator term. Each is checked to within 10 units.
        assertEquals(46603.3777777 * (37.6175 + 180), r.x, 10);
        assertEquals(2670176.7204375 * (Math.log(Math.tan(Math.PI / 4 + Math.toRadians(55.752) / 2)) + Math.PI), r.y, 10);
        assertEquals("Red Square, Moscow", r.text);
        assertEquals(3, r.typeId);
        assertEquals(2, r.wellKnownId);
        assertEquals("Kremlin, 1", r.getSubtitle());
        // With no template for type 90001 the text is the bare name, and empty id fields give no
        // subtitle.
        SearchResult plain = new SearchResult("15, 37.6, 55.7, 'Arbat', 90001, , ");
        assertEquals("no template known", "Arbat", plain.getText());
        assertNull(plain.getSubtitle());
        // A template replaces %n with the name; with no template the name stands alone.
        assertEquals("street Arbat", record("15, 37.6, 55.7, 'Arbat', 2, , ", "street %n").getText());
        assertEquals("Arbat", record("15, 37.6, 55.7, 'Arbat', 2, , ", null).getText());
        assertEquals("west of Greenwich", 46603.3777777 * (-0.127758 + 180),
                new SearchResult("15, -0.127758, 51.507351, 'London', , , ").x, 10);
        // A non-numeric zoom field is rejected.
        assertThrows(IllegalArgumentException.class, () -> new SearchResult("'x', 37.6, 55.7, 'Arbat', , , "));
    }

    @Test
    public void packetsSplitFromAnOffsetKeepQuotedBracketsAndAnEmptyFirstField() {
        // From offset 1 the text is split at each '[' outside quotes. The empty piece before the
        // first one comes back as null, and the quoted '[b' is kept whole.
        assertEquals(Arrays.asList(null, "1, '[b'],", "2]]"), Arrays.asList(GeoUtils.splitQuoted("[[1, '[b'], [2]]", 1, '[')));
    }

    @Test
    public void historyKeepsTheTenNewestWithoutDuplicates() {
        SearchCache cache = new SearchCache();
        assertNull(cache.getHistory());
        // Twelve entries leave only r2 to r11, newest first; adding r7 again leaves it where it
        // was instead of adding a second copy.
        for (int i = 0; i < 12; i++) {
            cache.addHistory("r" + i);
        }
        cache.addHistory("r7");
        assertEquals(Arrays.asList("r11", "r10", "r9", "r8", "r7", "r6", "r5", "r4", "r3", "r2"), Arrays.asList(cache.getHistory()));
    }

    @Test
    public void searchCacheRoundTripKeepsQueryHistoryTypesAndWellKnownNames() {
        SearchCache saved = new SearchCache();
        // A non-ASCII query checks that the text survives saving and loading.
        saved.setQuery("Тверская, 1");
        saved.addHistory(KREMLIN);
        saved.addHistory("15, 37.594000, 55.750500, 'Arbat, old', 2, 2, ");
        saved.setTypeName(2, "%n street");
        saved.setTypeName(3, "square, %n");
        Hashtable<Integer, String> wellKnown = new Hashtable<>();
        wellKnown.put(2, "Moscow, Russia");
        saved.setWellKnownNames(wellKnown);
        try {
            saved.save();
            SearchCache loaded = new SearchCache();
            loaded.load();
            assertEquals("Тверская, 1", loaded.getQuery());
            assertEquals(Arrays.asList(saved.getHistory()), Arrays.asList(loaded.getHistory()));
            assertEquals("%n street", loaded.getTypeName(2));
            assertEquals("square, %n", loaded.getTypeName(3));
            assertEquals("Moscow, Russia", loaded.getWellKnownName(2));
        } finally {
            // Saves the application's own cache again, so the store holds its data rather than
            // this test's.
            NaviMap.getSearchCache().save();
        }
    }

    /** Opens the panel with the right soft key and finds the query in its text box. */
    private static SearchPanel search(String query) throws Exception {
        Emulator.key(-7);
        SearchPanel panel = (SearchPanel) Emulator.currentScreen();
        TextBox box = openBox();
        box.setString(query);
        command(box, Command.OK);
        return panel;
    }

    private static TextBox openBox() throws Exception {
        // The left soft key opens the text box; the helper waits until it is current.
        Emulator.key(-6);
        assertTrue(Emulator.waitFor(() -> NaviMap.getDisplay().getCurrent() instanceof TextBox, 5000));
        return (TextBox) NaviMap.getDisplay().getCurrent();
    }

    /** Gives the box's command of that type to its listener, on the event thread as the phone does. */
    private static void command(TextBox box, int type) throws Exception {
        // The box's commands are read through the getCommands method by reflection. Each command
        // of the given type is posted through callSerially, and settle waits for it.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(box)) {
            if (((Command) c).getCommandType() == type) {
                Display.getDisplay(NaviMap.getMidlet()).callSerially(() -> Emulator.display().commandAction((Command) c, box));
            }
        }
        Emulator.settle();
    }

    private static SearchThread searchThread() {
        // Scans every live thread; returns null when no search is running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof SearchThread) {
                return (SearchThread) t;
            }
        }
        return null;
    }

    private static ResultRecord record(String raw, String template) {
        // The type and well-known lookups are replaced, so getText depends only on the given
        // template.
        return new ResultRecord(raw) {
            protected String loadTypeName(int typeId) {
                return template;
            }

            protected String loadWellKnownName(int wellKnownId) {
                return null;
            }
        };
    }

    private static void assertCentredWithLabel(MapCanvas m) throws Exception {
        assertSame(m, Emulator.currentScreen());
        assertEquals(16, m.getZoom());
        // 37617500 micro-degrees is KREMLIN's longitude, 37.617500.
        assertEquals(GeoUtils.microToX(37617500), m.getMapX());
        assertEquals(GeoUtils.microToY(55752000), m.getMapY());
        assertEquals("Moscow Kremlin", ((SearchResult) MapCanvas.poisOf(m).elementAt(0)).getText());
        Image s = Emulator.shot();
        // The box from 48,70 spanning 80 by 46 pixels is where the label lands; over 100
        // background pixels and over 10 blue ones count as drawn.
        assertTrue("label drawn", count(s, 48, 70, 80, 46, 0xE6E6E6) > 100 && count(s, 48, 70, 80, 46, 0x0000FF) > 10);
    }

    private static int count(Image img, int x, int y, int w, int h, int rgb) {
        // Counts exact matches in the w by h rectangle at x, y, with no clipping, so callers keep
        // it inside the image.
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                n += Emulator.pixel(img, i, j) == rgb ? 1 : 0;
            }
        }
        return n;
    }
}
