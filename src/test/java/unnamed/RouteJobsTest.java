/*
 * Drives route building end to end. Taps and keys on the emulated map place start and end pins,
 * the map's own RouteManager fetches the route, and screenshots are checked for pin and route
 * colours at computed screen points. Other tests build a separate RouteManager against a local
 * HttpServer, which logs each request URI in asked and answers from bAnswer, dAnswer or a fixed
 * token. That lets the query strings, the parsed segments and links, and the bound refreshes be
 * checked exactly. The listener appends each reported state to values, so the order of progress,
 * bounds and drawing can be asserted.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import su.draravex.j2me.NaviMap;

/** Routing (job 8) through NaviMap as the host starts it, and the rules RouteManager rests on. */
public class RouteJobsTest {
    /** Two tiles at zoom 10 east of the start position, where the position mark is drawn. */
    private static final long X = 10141781 + 2 * 8192;
    private static final long Y = 11532402;
    /**
     * Exact RGB values the pin checks compare against; pinAt counts only pixels equal to one of
     * them.
     */
    private static final int GREEN = 0x20A020, RED = 0xD02020, YELLOW = 0xE8C000;
    /**
     * Route colour test on a 0xRRGGBB pixel: red above 150, red over green by more than 80, blue
     * below 130. For RED that is 208, 208 - 32 = 176 and 32, so the red pin's colour passes as
     * well.
     */
    private static final IntPredicate ROUTE = c -> (c >> 16) > 150 && (c >> 16) - (c >> 8 & 255) > 80 && (c & 255) < 130;
    /**
     * Link colour test: blue above 170 and red below 130, so no pixel can pass both this and
     * ROUTE, which needs red above 150.
     */
    private static final IntPredicate LINK = c -> (c & 255) > 170 && (c >> 16) < 130;
    /** A routing service of the test's own: records the requests, answers B with bAnswer, N with a token, D with dAnswer. */
    private static HttpServer server;
    /**
     * Request URIs in arrival order, written on the server's handler thread and read by the test;
     * server() empties it.
     */
    private static final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Read on the handler thread when it answers, hence volatile; bAnswer is put back to a token
     * list before each test.
     */
    private static volatile String bAnswer, dAnswer;
    private final List<Integer> values = new CopyOnWriteArrayList<>();
    private MapCanvas map;
    /**
     * route is the map's own manager, driven through the UI; own is a separate one made by
     * own(port) and stopped after each test.
     */
    private RouteManager route, own;
    /**
     * Whether jams were on at setup, so the teardown can turn them back on.
     */
    private boolean jams;

    @Before
    public void showMap() throws Exception {
        // Each test starts with the map shown at zoom 10 centred on X, Y, and waits for the
        // emulator to settle before taking the route manager.
        map = Emulator.midlet().getMap();
        NaviMap.getScreen().show(map);
        if (jams = map.isJamsEnabled()) {
            map.toggleJams(); // jams are drawn in the pins' colours
        }
        map.setView(10, X, Y);
        Emulator.settle();
        route = MapCanvas.routeManagerOf(map);
        // Default B answer is a token list, so B requests succeed unless a test sets another
        // answer.
        bAnswer = "['t','tb']";
        // MicroEmulator may deliver the hideNotify of an earlier display switch after its showNotify, which leaves
        // the map's workers stopped while it is shown: start the route worker as showNotify would
        route.start();
    }

    @After
    public void leaveNoRoute() {
        // Undoes whatever a test may leave: own's worker, the map's route and pins, its overlay,
        // text and route popups and an open menu, so the next test taps on a bare map.
        if (own != null) {
            own.stop();
        }
        route.reset();
        MapCanvas.removeRouteOverlayOf(map);
        MapCanvas.layersOf(map).removeIf(l -> l instanceof TextPopup || l instanceof RouteMenu);
        MapCanvas.closeMenu(map, null);
        if (jams) {
            map.toggleJams();
        }
    }

    @Test
    public void tapAndFireSetThePinsThenTheRouteIsDrawnAndFollowsPanAndZoom() throws Exception {
        // A tap on the map opens the route popup at that point and relabels the soft keys for it.
        Emulator.tap(60, 70);
        PopupMenu popup = (PopupMenu) get(map, "activeLayer");
        assertEquals("routeStart", popup.items[0].getLabel());
        assertEquals("routeEnd", popup.items[1].getLabel());
        assertEquals("select", MapCanvas.leftKeyLabelOf(map));
        assertEquals("cancel", MapCanvas.rightKeyLabelOf(map));
        tapItem(0);
        // Choosing routeStart hands input back to the map, and the start pin stands on the tapped
        // pixel.
        assertSame(map, get(map, "activeLayer"));
        assertEquals("search", MapCanvas.rightKeyLabelOf(map));
        assertTrue(pinAt(Emulator.shot(), 60, 70, GREEN));

        // The end is chosen by keys rather than a tap; the red pin at the screen centre afterwards
        // shows where it went.
        Emulator.key(-5);
        Emulator.key(-2);
        // The progress popup may come and go before waitFor returns. A second thread therefore
        // polls for it for up to 10 seconds, starting before the request is fired, and the
        // one-element array lets the lambda record a hit.
        boolean[] progress = new boolean[1];
        Thread watch = new Thread(() -> {
            for (long end = System.currentTimeMillis() + 10000; !progress[0] && System.currentTimeMillis() < end;) {
                progress[0] = hasLayer(RouteProgressPopup.class);
            }
        });
        watch.start();
        Emulator.key(-6);
        MapPoint start = pin("startMarker"), end = pin("endMarker");
        // Checked straight after the key, before the answer arrives, so no route line lies between
        // the pins yet.
        assertFalse("no route before the answer", routeBetween(Emulator.shot(), start, end));
        assertTrue(Emulator.waitFor(this::routeShown, 10000));
        watch.join();
        assertTrue("routing progress", progress[0]);
        Image shot = Emulator.shot();
        assertTrue(pinAt(shot, map.getScreenWidth() / 2, map.getScreenHeight() / 2, RED));
        assertTrue(routeBetween(shot, start, end));

        // Zooming in must send new bounds whose fifth element, the zoom, is 11, and redraw the
        // route at the new scale.
        Emulator.key('1');
        assertTrue(Emulator.waitFor(() -> ((int[]) get(route, "lastRequestBounds"))[4] == 11 && routeShown(), 10000));
        assertTrue(routeBetween(Emulator.shot(), start, end));
        // After a pan the route and the start pin still line up with the start's new screen
        // position.
        Emulator.key(-3);
        shot = Emulator.shot();
        assertTrue(routeBetween(shot, start, end));
        assertTrue(pinAt(shot, map.screenXOf(start), map.screenYOf(start), GREEN));
        cancelRoute();
    }

    @Test
    public void addPointExtendsTheRouteAndCancelRemovesRouteAndPins() throws Exception {
        // routeByTaps puts the start at 60,70 and the end at 110,150. A tap at 150,50 with a route
        // shown then offers adding a point or cancelling.
        routeByTaps();
        MapPoint start = pin("startMarker"), oldEnd = pin("endMarker");
        Emulator.tap(150, 50);
        PopupMenu popup = (PopupMenu) get(map, "activeLayer");
        assertEquals("routeAddPoint", popup.items[0].getLabel());
        assertEquals("routeCancel", popup.items[1].getLabel());
        tapItem(0);
        MapPoint end = pin("endMarker");
        assertTrue(Emulator.waitFor(this::routeShown, 10000));
        Image shot = Emulator.shot();
        assertTrue("old end turns yellow", pinAt(shot, 110, 150, YELLOW));
        assertTrue("new end is red", pinAt(shot, 150, 50, RED));
        assertTrue(routeBetween(shot, start, oldEnd));
        assertTrue("route extended", routeBetween(shot, oldEnd, end));

        cancelRoute();
        // Cancel clears the manager's state and every pin and line checked before.
        assertFalse(route.isActive() || route.hasStart() || route.hasEnd() || hasLayer(RouteProgressPopup.class));
        shot = Emulator.shot();
        assertFalse(routeBetween(shot, start, oldEnd) || routeBetween(shot, oldEnd, end));
        assertFalse(pinAt(shot, 60, 70, GREEN) || pinAt(shot, 110, 150, YELLOW) || pinAt(shot, 150, 50, RED));
    }

    @Test
    public void serviceErrorsShowTheErrorDialogUntilAKeyOrTapGivesTheMapBack() throws Exception {
        routeByTaps();
        set(route, "requestToken", "unknown");
        Emulator.tap(150, 50);
        tapItem(0); // N answers [err,2]
        // The error popup becomes the active layer, and the route is dropped while it shows.
        assertTrue(Emulator.waitFor(() -> get(map, "activeLayer") instanceof RouteErrorPopup, 10000));
        assertTrue(hasLayer(RouteErrorPopup.class));
        assertFalse(route.isActive() || route.hasStart() || hasLayer(RouteProgressPopup.class));
        // Any key closes the error popup. The next arrow key must move the map, here 32 pixels
        // east, which is 32 times scale/128 map units.
        Emulator.key('5');
        assertFalse(hasLayer(RouteErrorPopup.class));
        Emulator.key(-4);
        assertEquals("the map has its keys back", X + 32 * ScaleTable.scales[10] / 128, map.getMapX());

        // Second round: the error comes from the bounds request after zooming, and a tap rather
        // than a key closes it.
        routeByTaps();
        set(route, "requestToken", "unknown");
        Emulator.key('1'); // new bounds: D answers [err,2]
        assertTrue(Emulator.waitFor(() -> hasLayer(RouteErrorPopup.class), 10000));
        Emulator.tap(40, 170);
        assertFalse(hasLayer(RouteErrorPopup.class));
        assertSame(map, get(map, "activeLayer"));
        // A new tap opens the RouteMenu, so taps reach the map again; the right soft key closes
        // it.
        Emulator.tap(60, 70);
        assertTrue("the map has its taps back", get(map, "activeLayer") instanceof RouteMenu);
        Emulator.key(-7);
        assertSame(map, get(map, "activeLayer"));
    }

    @Test
    public void requestsCarryThePointFieldsTheTokenAndTheViewBounds() throws Exception {
        dAnswer = "[[[0,0,1,1,10]]]"; // the route is not in these bounds
        routed();
        // Adding a waypoint runs the cycle again, so values grows from 3 to 6.
        own.addWaypoint(new MapPoint(1002, 1, 2001, 2, 12));
        assertTrue(Emulator.waitFor(() -> values.size() == 6, 10000));
        // viewBounds as a comma list without brackets or spaces, the form the D requests carry.
        String view = Arrays.toString(viewBounds(X, Y, 10)).replaceAll("[\\[\\] ]", "");
        // The B answer's token tb goes into the first D and into N; N's answer gives tn, used by
        // the next D. A point is sent as the constructor's first, third, fifth, second and fourth
        // arguments: MapPoint(1000,5,2000,7,10) becomes 1000,2000,10,5,7.
        assertEquals(Arrays.asList("/r?pv=1&B=1000,2000,10,5,7_1003,1998,11,120,64", "/r?pv=1&D=tb," + view + ",5",
                "/r?pv=1&N=tb,2,1002,2001,12,1,2", "/r?pv=1&D=tn," + view + ",5"), asked);
        assertEquals("progress, bounds, drawn; again for the point", Arrays.asList(0, 1, 2, 0, 1, 2), values);
    }

    @Test
    public void answersParseIntoSegmentsAndLinksOfTheirLayerAtTheirCells() throws Exception {
        // The loaded area starts one tile west and south of the tile holding X, Y and runs three
        // tiles on from there each way, at zoom 10.
        int bx = (int) (X / ScaleTable.scales[10]) - 1, by = (int) (Y / ScaleTable.scales[10]) - 1;
        String header = "[[[" + bx + "," + by + "," + (bx + 3) + "," + (by + 3) + ",";
        // The checks read each array as a start in pixels followed by steps. So 150,200 plus 0,60
        // runs to 150,260 with its middle at 150,230, and 60,140 plus 40,0 and 0,60 has middles at
        // 80,140 and 100,170. The link 170,250 plus 0,-50 has its middle at 170,225; screen y is
        // subtracted because north is up.
        dAnswer = header + "10],[150,200,0,60],[60,140,40,0,0,60],[],[170,250,0,-50]]]"; // 2 segments, [], 1 link
        routed();
        RoadSegment[] segments = (RoadSegment[]) get(own, "segments");
        RoadLink[] links = (RoadLink[]) get(own, "links");
        assertEquals(2, segments.length);
        assertEquals(1, links.length);
        assertEquals(10, segments[1].layer);
        assertEquals(10, links[0].layer);
        // pixels east and north of the lower-left corner of tile (bx, by)
        int cx = map.screenXOf(new MapPoint(bx, 0, by, 0, 10)), cy = map.screenYOf(new MapPoint(bx, 0, by, 0, 10));
        // The manager draws into a blank image of screen size, so only its own lines are in it.
        Image img = drawn(own);
        assertTrue(near(img, cx + 150, cy - 230, ROUTE));
        assertTrue(near(img, cx + 80, cy - 140, ROUTE));
        assertTrue(near(img, cx + 100, cy - 170, ROUTE));
        assertTrue(near(img, cx + 170, cy - 225, LINK));
        // The link's middle must show the link colour, not the route colour.
        assertFalse(near(img, cx + 170, cy - 225, ROUTE));

        dAnswer = header + "9],[150,200,0,60]]]"; // an answer for another zoom is not drawn in this one
        // A waypoint forces a new cycle and with it the zoom 9 answer.
        own.addWaypoint(new MapPoint(bx + 9, 0, by, 0, 10));
        assertTrue(Emulator.waitFor(() -> values.size() == 6, 10000));
        segments = (RoadSegment[]) get(own, "segments");
        assertEquals(1, segments.length);
        assertEquals(9, segments[0].layer);
        assertFalse(near(drawn(own), cx + 150, cy - 230, ROUTE));
    }

    @Test
    public void newBoundsOnlyWhenTheViewLeavesTheLoadedOnesOrTheZoomChanges() throws Exception {
        // Before the route is built, refreshBounds asks for nothing.
        own(server()).refreshBounds();
        assertNull("none before the route is built", get(own, "lastRequestBounds"));
        dAnswer = "[[[0,0,1,1,10]]]";
        routed();
        Object loaded = get(own, "lastRequestBounds");
        // Map units per screen pixel at zoom 10, so one tile spans 128 pixels.
        int px = ScaleTable.scales[10] / 128;
        // Moves of 100 pixels either way stay within the one-tile margin that viewBounds adds, so
        // the same bounds object is kept.
        for (int[] move : new int[][] {{100, -100}, {-100, 100}}) {
            map.setView(10, X + move[0] * px, Y + move[1] * px);
            own.refreshBounds();
            assertSame("inside the loaded bounds", loaded, get(own, "lastRequestBounds"));
        }
        // 300 pixels east leaves the margin, and a zoom change alone also counts as leaving; both
        // store fresh bounds for the new view.
        map.setView(10, X + 300 * px, Y);
        own.refreshBounds();
        assertArrayEquals(viewBounds(X + 300 * px, Y, 10), (int[]) get(own, "lastRequestBounds"));
        map.setView(11, X + 300 * px, Y);
        own.refreshBounds();
        assertArrayEquals(viewBounds(X + 300 * px, Y, 11), (int[]) get(own, "lastRequestBounds"));
    }

    @Test
    public void anErrorAnswerOrNoAnswerResetsTheRouteAndReportsIt() throws Exception {
        // An error answer to B ends the route at once.
        bAnswer = "[err,1]";
        own(server()).start();
        assertTrue(Emulator.waitFor(() -> values.contains(-1), 10000));
        assertFalse(own.isActive() || own.hasStart() || own.hasEnd());

        int dead;
        // Binding port 0 and closing the socket yields a port with nothing listening, so each
        // request fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        set(own(dead), "retryCount", 5); // the next failure is the sixth in a row: it gives up after its pause
        own.start();
        // The longer wait covers the pause before it gives up.
        assertTrue(Emulator.waitFor(() -> values.contains(-1), 15000));
        assertFalse(own.isActive() || own.hasStart() || own.hasEnd());
    }

    /** A RouteManager of the test on the running map, asked for a route at 127.0.0.1:port; values gets what it reports (-1: onRouteError). */
    private RouteManager own(int port) {
        // Any earlier own is stopped first, so at most one extra worker runs beside the map's. The
        // route is requested, but starting the worker is left to the caller.
        if (own != null) {
            own.stop();
        }
        values.clear();
        own = new RouteManager(map, "http://127.0.0.1:" + port + "/r");
        own.setListener(new RouteListener() {
            public void onRouteState(int value) {
                values.add(value);
            }

            public void onRouteError() {
                values.add(-1);
            }
        });
        own.setStartPoint(new MapPoint(1000, 5, 2000, 7, 10));
        own.setEndPoint(new MapPoint(1003, 120, 1998, 64, 11));
        own.requestRoute();
        return own;
    }

    /** Starts the test's RouteManager on the test's service and waits until it drew the route. */
    private void routed() throws Exception {
        own(server()).start();
        // Three states, progress, bounds and drawn, mark one complete cycle.
        assertTrue(Emulator.waitFor(() -> values.size() == 3, 10000));
    }

    private Image drawn(RouteManager m) {
        Image img = Image.createImage(map.getScreenWidth(), map.getScreenHeight());
        m.draw(img.getGraphics());
        return img;
    }

    /**
     * One server serves every test and stays up. It binds to loopback on a free port, is created
     * only on the first call under the class lock, and asked is emptied on each call so a test
     * sees only its own requests.
     */
    private static synchronized int server() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/r", exchange -> {
                String uri = exchange.getRequestURI().toString();
                asked.add(uri);
                // The query decides the answer: B gets bAnswer, N a fixed token list and anything
                // else dAnswer. The body length is sent before the body.
                byte[] body = (uri.contains("&B=") ? bAnswer : uri.contains("&N=") ? "['t','tn']" : dAnswer).getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        asked.clear();
        return server.getAddress().getPort();
    }

    /** The tiles of the view at (x, y, zoom), widened by one, and the zoom. */
    private int[] viewBounds(long x, long y, int zoom) {
        // w and h are half the screen in map units at scale/128 units per pixel; the screen size
        // is halved first in integer arithmetic. For example, a 240-pixel width at a scale of 8192
        // gives w = 120 * 8192 / 128 = 7680. Each edge is then turned into a tile index and
        // widened by one tile.
        long scale = ScaleTable.scales[zoom], w = map.getScreenWidth() / 2 * scale / 128, h = map.getScreenHeight() / 2 * scale / 128;
        return new int[] {(int) ((x - w) / scale - 1), (int) ((y - h) / scale - 1), (int) ((x + w) / scale + 1),
            (int) ((y + h) / scale + 1), zoom};
    }

    /**
     * Start by tapping 60,70, end by tapping 110,150, then wait for the drawn route.
     */
    private void routeByTaps() throws Exception {
        Emulator.tap(60, 70);
        tapItem(0);
        Emulator.tap(110, 150);
        tapItem(1);
        assertTrue(Emulator.waitFor(this::routeShown, 10000));
    }

    private void cancelRoute() throws Exception {
        // A tap at 40,170 with a route shown opens the popup whose second item cancels it.
        Emulator.tap(40, 170);
        tapItem(1);
    }

    /** Taps an item of the route popup on screen. */
    private void tapItem(int index) throws Exception {
        // Uses the first item's height for every row and taps 4 pixels in from the popup's left
        // edge at the middle of the row. For example, top 100, height 20 and index 1 give y 130.
        PopupMenu popup = (PopupMenu) get(map, "activeLayer");
        int h = popup.items[0].getHeight();
        Emulator.tap(popup.left + 4, popup.top + h * index + h / 2);
    }

    private boolean routeShown() {
        // State 2 of the map's manager counts as shown only once the progress popup is gone.
        return ((Integer) get(route, "state")) == 2 && !hasLayer(RouteProgressPopup.class);
    }

    private boolean hasLayer(Class<?> type) {
        return Arrays.stream(MapCanvas.layersOf(map).toArray()).anyMatch(type::isInstance);
    }

    private MapPoint pin(String name) {
        return ((RoutePin) get(route, name)).point;
    }

    private static Object get(Object owner, String name) {
        try {
            // Wraps reflection failures unchecked, so get can sit inside waitFor lambdas.
            return Emulator.field(owner, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        // Finds only fields declared by the runtime class itself, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Whether the route colour is drawn a quarter, a half and three quarters of the way from a to b. */
    private boolean routeBetween(Image img, MapPoint a, MapPoint b) {
        int ax = map.screenXOf(a), ay = map.screenYOf(a), bx = map.screenXOf(b), by = map.screenYOf(b);
        // Integer averages: pins at 0,0 and 100,40 are probed at 25,10, then 50,20, then 75,30.
        return near(img, (3 * ax + bx) / 4, (3 * ay + by) / 4, ROUTE) && near(img, (ax + bx) / 2, (ay + by) / 2, ROUTE)
                && near(img, (ax + 3 * bx) / 4, (ay + 3 * by) / 4, ROUTE);
    }

    /** Whether a pixel of that colour lies within 5 pixels of (x, y). */
    private static boolean near(Image img, int x, int y, IntPredicate colour) {
        // The 11 by 11 box is clipped to the image on every side.
        for (int py = Math.max(0, y - 5); py <= y + 5 && py < img.getHeight(); py++) {
            for (int px = Math.max(0, x - 5); px <= x + 5 && px < img.getWidth(); px++) {
                if (colour.test(Emulator.pixel(img, px, py))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether most of the 8x14 pin standing on (x, y) has the pin's colour. */
    private static boolean pinAt(Image img, int x, int y, int rgb) {
        // Covers columns x-4 to x+3 and rows y-14 to y-1, with no clipping; more than 60 of the
        // 112 pixels must match.
        int count = 0;
        for (int py = y - 14; py < y; py++) {
            for (int px = x - 4; px < x + 4; px++) {
                count += Emulator.pixel(img, px, py) == rgb ? 1 : 0;
            }
        }
        return count > 60;
    }
}
