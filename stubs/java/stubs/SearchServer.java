/*
 * Stand-in for NaviMap's search service (the geocoder behind the app property search-url). It answers
 * the three requests of unnamed.SearchThread / unnamed.SearchService from the gazetteer data file
 * <stubs.dir>/gazetteer.txt (read on every request):
 * - /search?S=<hex of the query's UTF-8 bytes>&en=raw&lon=&lat=&w=&h=&z= : every place whose name contains
 *   the decoded query (case-insensitive), as
 *   "[[zoom, lon, lat, 'name', type id, well-known id, ], ...]" (the format unnamed.ResultRecord parses);
 * - /searchtypes?s=<id>,<id>,... : the name templates ("%n street") of the asked type ids, as
 *   "[[id, 'template'], ...]";
 * - /wellKnown : every place some place names as its well-known place, as
 *   "[[id, lon, lat, 'name', zoom], ...]" (the name is field 3, as unnamed.SearchCache stores it).
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SearchServer {

    /** One "place" line of the gazetteer. */
    private static final class Place {
        int id;
        int zoom;
        double lon;
        double lat;
        String name;
        Integer type;
        Integer wellKnown;
    }

    /** The parsed gazetteer: type templates by id and places in file order. */
    private static final class Gazetteer {
        final Map<Integer, String> types = new LinkedHashMap<>();
        final List<Place> places = new ArrayList<>();
    }

    public static void register(HttpServer server) {
        server.createContext("/search", SearchServer::search);
        server.createContext("/searchtypes", SearchServer::searchTypes);
        server.createContext("/wellKnown", SearchServer::wellKnown);
    }

    private static void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        String query;
        try {
            query = decodeHex(params.getOrDefault("S", "")).trim().toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException e) {
            send(exchange, 400, e.getMessage());
            return;
        }
        List<String> records = new ArrayList<>();
        if (query.length() > 0) {
            for (Place p : load().places) {
                if (p.name.toLowerCase(Locale.ROOT).contains(query)) {
                    records.add(p.zoom + ", " + coord(p.lon) + ", " + coord(p.lat) + ", '" + p.name + "', "
                            + (p.type == null ? "" : p.type) + ", " + (p.wellKnown == null ? "" : p.wellKnown) + ", ");
                }
            }
        }
        send(exchange, 200, list(records));
    }

    private static void searchTypes(HttpExchange exchange) throws IOException {
        String ids = params(exchange.getRequestURI().getRawQuery()).getOrDefault("s", "");
        Map<Integer, String> types = load().types;
        List<String> records = new ArrayList<>();
        for (String id : ids.split(",")) {
            try {
                Integer key = Integer.valueOf(id.trim());
                if (types.containsKey(key)) {
                    records.add(key + ", '" + types.get(key) + "'");
                }
            } catch (NumberFormatException e) {
                // not an id: nothing to answer for it
            }
        }
        send(exchange, 200, list(records));
    }

    private static void wellKnown(HttpExchange exchange) throws IOException {
        Gazetteer g = load();
        Set<Integer> referenced = new LinkedHashSet<>();
        for (Place p : g.places) {
            if (p.wellKnown != null) {
                referenced.add(p.wellKnown);
            }
        }
        List<String> records = new ArrayList<>();
        for (Place p : g.places) {
            if (referenced.contains(p.id)) {
                records.add(p.id + ", " + coord(p.lon) + ", " + coord(p.lat) + ", '" + p.name + "', " + p.zoom);
            }
        }
        send(exchange, 200, list(records));
    }

    /** "[[r1], [r2]]". */
    private static String list(List<String> records) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < records.size(); i++) {
            sb.append(i > 0 ? ", [" : "[").append(records.get(i)).append(']');
        }
        return sb.append(']').toString();
    }

    private static String coord(double value) {
        return String.format(Locale.ROOT, "%.6f", value);
    }

    /** The query as GeoUtils.toHexEncoded writes it: two hex digits per UTF-8 byte. */
    private static String decodeHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length in S");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private static Gazetteer load() throws IOException {
        Gazetteer g = new Gazetteer();
        File file = new File(System.getProperty("stubs.dir", "stubs"), "gazetteer.txt");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f[0].equals("type")) {
                    g.types.put(Integer.valueOf(f[1].trim()), f[2]);
                } else if (f[0].equals("place")) {
                    Place p = new Place();
                    p.id = Integer.parseInt(f[1].trim());
                    p.zoom = Integer.parseInt(f[2].trim());
                    p.lon = Double.parseDouble(f[3].trim());
                    p.lat = Double.parseDouble(f[4].trim());
                    p.name = f[5].trim();
                    p.type = f[6].trim().isEmpty() ? null : Integer.valueOf(f[6].trim());
                    p.wellKnown = f[7].trim().isEmpty() ? null : Integer.valueOf(f[7].trim());
                    g.places.add(p);
                }
            }
        }
        return g;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
