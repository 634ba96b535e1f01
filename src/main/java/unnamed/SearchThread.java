/*
 * Runs one search request on its own thread: the hex-encoded query text, map center coordinates,
 * viewport size and zoom are joined into a request path, and the fetched response is split into
 * bracketed packets, each parsed into a SearchResult. The results get their types and well-known
 * names filled in, then go to the listener with status 0; an empty list or any exception reports
 * null with status 1.
 */
package unnamed;

import java.util.Vector;

final class SearchThread extends Thread {

    private final int lon;
    private final int lat;
    private final int width;
    private final int height;
    private final int zoom;
    private final String query;
    private final ResultListener callback;

    SearchThread(String query, int lon, int lat, int width, int height,
                 int zoom, ResultListener callback) {
        this.query = query;
        this.lon = lon;
        this.lat = lat;
        this.width = width;
        this.height = height;
        this.zoom = zoom;
        this.callback = callback;
    }

    public void run() {
        try {
            String s = SearchService.fetch(
                "search?S=" + GeoUtils.toHexEncoded(query)
                + "&lon=" + GeoUtils.formatCoord(lon)
                + "&lat=" + GeoUtils.formatCoord(lat)
                + "&w=" + width
                + "&h=" + height
                + "&z=" + zoom);
            String strPackets[] = GeoUtils.splitQuoted(s, 1, '[');
            Vector list = new Vector();
            for (int i = 0; i < strPackets.length; i++) {
                if (strPackets[i] == null) {
                    continue;
                }
                try {
                    // Each packet runs up to its first ']'; packets whose text makes the
                    // SearchResult constructor throw IllegalArgumentException are dropped without
                    // notice.
                    list.addElement(new SearchResult(
                        strPackets[i].substring(0, strPackets[i].indexOf(']'))));
                } catch (IllegalArgumentException exception) {
                } catch (IndexOutOfBoundsException exception) {
                    // a packet without its closing bracket is skipped
                }
            }

            SearchResult[] results = new SearchResult[list.size()];
            if (results.length == 0) {
                // Throwing here sends an empty result set into the catch below, so "nothing found"
                // reaches the listener as status 1.
                throw new Exception();
            } else {
                list.copyInto(results);
                SearchService.ensureTypes(results);
                SearchService.ensureWellKnownNames(results);
                callback.onResults(results, (byte) 0);
            }
        } catch (Exception e) {
            callback.onResults(null, (byte) 1);
        }
    }
}
