/*
 * Builds a route from start, end and waypoint pins, fetches it from a server on a background
 * thread, and draws the returned road pieces and the pins on the map. Callers place pins and then
 * call requestRoute or addWaypoint, which store a pending request and change state. The thread
 * from start polls, sends that request, keeps the returned token, then requests road data for the
 * visible area and parses it into RoadSegment and RoadLink arrays that draw renders. refreshBounds
 * requests new data once the view leaves the loaded area. State, pins and the pending request are
 * shared between threads under this object's lock, and the listener hears state changes and
 * errors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import su.draravex.j2me.NaviMap;

public final class RouteManager implements Runnable, Drawable
{
    /**
     * Taken from a successful route or waypoint response by sendRequest and sent back in waypoint
     * and area requests.
     */
    private String requestToken;
    
    /**
     * The last area requested, as {minX, minY, maxX, maxY, layer}; index 4 chooses the layer draw
     * renders, and refreshBounds compares the view against the rest.
     */
    private int[] lastRequestBounds;
    
    private RoutePin startMarker;
    
    private RoutePin endMarker;
    
    /**
     * Index 0 holds the start pin and the last index the end pin; any indexes between hold
     * waypoints. The array starts with two slots.
     */
    private RoutePin[] markers = new RoutePin[2];
    
    private RoadSegment[] segments;
    
    private RoadLink[] links;
    
    private RouteListener listener;
    
    /**
     * 3 means no route (set by reset), 0 a route or waypoint request waiting, 1 an area request
     * waiting and 2 area data loaded; any value but 3 counts as active.
     */
    private int state = 3;
    
    final MapViewport map;
    
    private final String baseUrl;
    
    private final Image greenPin = NaviMap.getImages().getImage("rpgreen");
    
    private final Image redPin = NaviMap.getImages().getImage("rpred");
    
    private final Image yellowPin = NaviMap.getImages().getImage("rpyellow");
    
    /**
     * Holds the constant "R" for a full route, "N" or "D" followed by the URL to fetch for a
     * waypoint or an area, or null when nothing is waiting.
     */
    private String pendingRequest;
    
    private volatile boolean running;
    
    private volatile Thread worker; // the one thread that runs the loop
    
    /**
     * Counts failed attempts in a row; each one adds a second to the back-off sleep in run.
     */
    private int retryCount = 0;
    
    public RouteManager(MapViewport map, String baseUrl)
    {
        this.map = map;
        this.baseUrl = baseUrl;
    }
    
    /**
     * Runs without the lock, so the fields are copied to locals first and each pass uses one array
     * reference even if the worker swaps them. Segments and links stop at the first null entry or
     * at one from another layer. The pins are drawn last, end and then start, so they sit on top
     * of the road.
     */
    public final void draw(Graphics g)
    {
        RoadSegment[] currentSegments = segments;
        RoadLink[] currentLinks = links;
        RoutePin[] currentMarkers = markers;
        RoutePin start = startMarker;
        RoutePin end = endMarker;
        int layer = 0;
        // lastRequestBounds is null until the first area request, so the layer falls back to 0.
        try
        {
            layer = lastRequestBounds[4];
        }
        catch (Exception ex)
        {
        }
        if (currentSegments != null)
        {
            for (int j = 0; j < currentSegments.length && currentSegments[j] != null && currentSegments[j].layer == layer; ++j)
            {
                currentSegments[j].draw(g);
            }
        }
        if (currentLinks != null)
        {
            for (int k = 0; k < currentLinks.length && currentLinks[k] != null && currentLinks[k].layer == layer; ++k)
            {
                currentLinks[k].draw(g);
            }
        }
        if (currentMarkers.length > 2)
        {
            for (int l = 1; l < currentMarkers.length - 1; ++l)
            {
                RoutePin marker = currentMarkers[l];
                marker.draw(g);
            }
        }
        if (end != null)
        {
            end.draw(g);
        }
        if (start != null)
        {
            start.draw(g);
        }
    }
    
    /**
     * Both pins must be set. The worker recognises the "R" constant and builds the URL from all
     * the pins itself.
     */
    public final synchronized void requestRoute()
    {
        if (!(hasStart() && hasEnd()))
            throw new IllegalArgumentException();
        pendingRequest = "R";
        setState(0);
    }
    
    /**
     * The old end pin turns yellow and becomes a waypoint, and the new point becomes the red end
     * pin at a new last index. With only start and end, markers grows from 2 to 3, and the request
     * sends index 2, the new pin's position.
     */
    public final synchronized void addWaypoint(MapPoint point)
    {
        if (!(hasStart() && hasEnd()))
            throw new IllegalArgumentException();
        endMarker.icon = yellowPin;
        endMarker = new RoutePin(this, point);
        endMarker.icon = redPin;
        RoutePin[] oldMarkers = markers;
        markers = new RoutePin[oldMarkers.length + 1];
        markers[oldMarkers.length] = endMarker;
        System.arraycopy(oldMarkers, 0, markers, 0, oldMarkers.length);
        StringBuffer buffer = new StringBuffer();
        buffer.append("N").append(baseUrl).append("?pv=").append("1")
                .append("&N=").append(requestToken).append(",")
                .append(oldMarkers.length).append(",")
                .append(point.column).append(",").append(point.row).append(",")
                .append(point.zoom).append(",").append(point.columnOffset).append(",")
                .append(point.rowOffset);
        pendingRequest = buffer.toString();
        setState(0);
    }
    
    /**
     * Because state is assigned before setState runs, setState sees no change, so the listener
     * gets no state callback here. Clearing pendingRequest also stops an area fetch that is still
     * running from setting state 2.
     */
    public final synchronized void reset()
    {
        state = 3;
        setState(3);
        endMarker = null;
        startMarker = null;
        markers = new RoutePin[2];
        pendingRequest = null;
        retryCount = 0;
        requestToken = null;
        lastRequestBounds = null;
        segments = null;
        links = null;
    }
    
    public final synchronized boolean isActive()
    {
        if (state != 3)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Pins can only be placed while no route is active; otherwise IllegalArgumentException is
     * thrown.
     */
    public final synchronized void setStartPoint(MapPoint point)
    {
        if (isActive())
        {
            throw new IllegalArgumentException();
        }
        else
        {
            startMarker = new RoutePin(this, point);
            startMarker.icon = greenPin;
            markers[0] = this.startMarker;
            return;
        }
    }
    
    public final synchronized void setEndPoint(MapPoint point)
    {
        if (isActive())
        {
            throw new IllegalArgumentException();
        }
        else
        {
            endMarker = new RoutePin(this, point);
            endMarker.icon = redPin;
            markers[markers.length - 1] = this.endMarker;
            return;
        }
    }
    
    public final synchronized boolean hasStart()
    {
        if (this.startMarker != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public final synchronized boolean hasEnd()
    {
        if (this.endMarker != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Replaces pendingRequest, so a route or waypoint request that has already succeeded is not
     * sent again. The D prefix tells run to parse the answer as area data.
     */
    private synchronized void requestBounds(int minX, int minY, int maxX, int maxY, int layer)
    {
        lastRequestBounds = new int[]
        { minX, minY, maxX, maxY, layer };
        StringBuffer buffer = new StringBuffer();
        buffer.append("D").append(baseUrl).append("?pv=").append("1")
                .append("&D=").append(requestToken).append(",")
                .append(minX).append(",").append(minY).append(",")
                .append(maxX).append(",").append(maxY).append(",")
                .append(layer).append(",").append(5);
        pendingRequest = buffer.toString();
        setState(1);
    }
    
    /**
     * Returns the error code parsed from the response; on 0, the token is cut from the response
     * between fixed offsets.
     */
    private int sendRequest(String url)
    {
        // the request runs without the lock, so the map's calls are not held up
        String json = NaviMap.requestJson(url).trim();
        int code = SearchResultSelector.parseErrorCode(json);
        if (code == 0)
        {
            synchronized (this)
            {
                requestToken = json.substring(6, json.length() - 2);
            }
        }
        return code;
    }
    
    /**
     * State and bounds are read under the lock and compared outside it, and only states 1 and 2
     * react. A new area is requested when the zoom has changed or the view has left the stored
     * rectangle, padded by one on every side: view corners (10,20) and (12,22) request 9,19,13,23.
     */
    public final void refreshBounds()
    {
        int currentState;
        int[] bounds;
        synchronized (this)
        {
            currentState = this.state;
            bounds = this.lastRequestBounds;
        }
        switch (currentState)
        {
            case 1:
            case 2:
            {
                MapPoint first = map.getBottomLeft();
                MapPoint last = map.getTopRight();
                // the visible area is still inside the loaded bounds
                if (bounds != null && bounds[4] == map.getZoom()
                        && first.column >= bounds[0] && first.row >= bounds[1]
                        && last.column <= bounds[2] && last.row <= bounds[3])
                {
                    break;
                }
                requestBounds(first.column - 1, first.row - 1,
                        last.column + 1, last.row + 1,
                        map.getZoom());
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Starts a thread only when none is running. After stop, a new start replaces worker, and the
     * old thread leaves its loop at its next check.
     */
    public final synchronized void start()
    {
        if (!running)
        {
            running = true;
            (worker = new Thread(this)).start();
        }
    }
    
    public final synchronized void stop()
    {
        running = false;
    }
    
    /**
     * Sleeps 300 ms between passes and handles a request only if state is not 3 and one is
     * pending. A successful route or waypoint answer leads to an area request for the visible map
     * padded by one; an error code resets everything and calls onRouteError.
     */
    public final void run()
    {
        while (running && worker == Thread.currentThread())
        {
            int oldState;
            String request;
            RoutePin[] currentMarkers;
            // The snapshot is taken under the lock so the network work below can run without it.
            synchronized (this)
            {
                oldState = this.state;
                request = this.pendingRequest;
                currentMarkers = this.markers;
            }
            if (oldState != 3 && request != null)
            {
                try
                {
                    // Reference comparison matches only the "R" constant set by requestRoute;
                    // other requests are built strings that start with N or D.
                    if (request == "R")
                    {
                        StringBuffer buffer = new StringBuffer().append(baseUrl)
                                .append("?pv=").append("1").append("&B=");
                        for (int i = 0; i < currentMarkers.length;)
                        {
                            RoutePin m = currentMarkers[i];
                            buffer.append(String.valueOf(m.point.column));
                            buffer.append(',');
                            buffer.append(String.valueOf(m.point.row));
                            buffer.append(',');
                            buffer.append(String.valueOf(m.point.zoom));
                            buffer.append(',');
                            buffer.append(String.valueOf(m.point.columnOffset));
                            buffer.append(',');
                            buffer.append(String.valueOf(m.point.rowOffset));
                            // Each pin is sent as column,row,zoom,columnOffset,rowOffset, and the
                            // pins are joined by '_' in markers order, from start to end.
                            if (i != currentMarkers.length - 1)
                            {
                                buffer.append('_');
                            }
                            ++i;
                        }
                        switch (sendRequest(buffer.toString()))
                        {
                            case 0:
                            {
                                MapPoint first = map
                                        .getBottomLeft();
                                MapPoint last = map.getTopRight();
                                requestBounds(first.column - 1, first.row - 1,
                                        last.column + 1, last.row + 1,
                                        map.getZoom());
                                break;
                            }
                            default:
                            {
                                reset();
                                listener.onRouteError();
                            }
                        }
                    }
                    else if (request.startsWith("N"))
                    {
                        String cmd = request.substring("N".length());
                        switch (sendRequest(cmd))
                        {
                            case 0:
                            {
                                MapPoint first = map
                                        .getBottomLeft();
                                MapPoint last = map.getTopRight();
                                requestBounds(first.column - 1, first.row - 1,
                                        last.column + 1, last.row + 1,
                                        map.getZoom());
                                break;
                            }
                            default:
                            {
                                reset();
                                listener.onRouteError();
                            }
                        }
                    }
                    else if (request.startsWith("D"))
                    {
                        String cmd = request.substring("D".length());
                        String response = NaviMap.requestJson(cmd);
                        switch (SearchResultSelector
                                .parseErrorCode(response))
                        {
                            case 0:
                            {
                                // The response is cut at fixed offsets and split on '['. The first
                                // piece, up to ']', is the comma-separated header, with base x and
                                // base y at indexes 0 and 1 and the layer at 4.
                                response = response.substring(3,
                                        response.length() - 2);
                                String[] parts = GeoUtils.splitQuoted(response,
                                        0, '[');
                                String[] headerParts = GeoUtils
                                        .splitQuoted(parts[0]
                                                .substring(0, parts[0]
                                                        .indexOf(']')), 0, ',');
                                // Pieces after the header that are longer than two characters
                                // become segments. After them one piece is skipped, and every
                                // piece from there on becomes a link, hence the +2 offset.
                                int segCount = 0;
                                int i = 1;
                                while (i < parts.length
                                        && parts[i].length() > 2)
                                {
                                    ++i;
                                    ++segCount;
                                }
                                int baseX = Integer.parseInt(headerParts[0]);
                                int baseY = Integer.parseInt(headerParts[1]);
                                int layer = Integer.parseInt(headerParts[4]);
                                synchronized (this)
                                {
                                    segments = new RoadSegment[segCount];
                                    int j = 0;
                                    for (; j < segments.length; ++j)
                                    {
                                        if (parts[j + 1] != null)
                                        {
                                            segments[j] = new RoadSegment(
                                                    this, parts[j + 1], baseX, baseY,
                                                    layer);
                                        }
                                    }
                                    if (segCount < parts.length - 2)
                                    {
                                        int k = segCount;
                                        links = new RoadLink[(parts.length - 2)
                                                - segCount];
                                        for (j = 0; j < links.length;)
                                        {
                                            if (parts[j + 2
                                                    + segCount] != null)
                                            {
                                                links[j] = new RoadLink(
                                                        this,
                                                        parts[j + 2 + k],
                                                        baseX, baseY, layer);
                                            }
                                            ++j;
                                        }
                                    }
                                    // If pendingRequest changed during the fetch, for example to a
                                    // newer area request from refreshBounds, the new arrays stay,
                                    // but the newer request stays pending and state is not set to
                                    // 2.
                                    if (!request.equals(pendingRequest))
                                    {
                                        break;
                                    }
                                    pendingRequest = null;
                                    setState(2);
                                }
                                break;
                            }
                            default:
                            {
                                reset();
                                listener.onRouteError();
                            }
                        }
                    }
                    retryCount = 0;
                }
                catch (Exception e)
                {
                    // pendingRequest is kept so the next pass retries it, after sleeping 1 s on
                    // the first failure, 2 s on the second and so on; a sixth failure in a row
                    // resets everything and reports an error.
                    ++retryCount;
                    Thread.yield();
                    try
                    {
                        Thread.sleep(1000 * retryCount);
                    }
                    catch (InterruptedException interruptedException)
                    {
                    }
                    if (retryCount > 5)
                    {
                        reset();
                        listener.onRouteError();
                    }
                }
            }
            Thread.yield();
            try
            {
                Thread.sleep(300L);
            }
            catch (InterruptedException interruptedException)
            {
            }
        }
    }
    
    /**
     * Every caller holds the lock. The listener is called with the lock held, and only when the
     * value actually changes.
     */
    private void setState(int newState)
    {
        if (state != newState)
        {
            state = newState;
            if (listener != null)
            {
                listener.onRouteState(newState);
            }
        }
    }
    
    public final synchronized void setListener(RouteListener listener)
    {
        this.listener = listener;
    }
}
