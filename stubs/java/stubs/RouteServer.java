/*
 * Stand-in for the routing service that RouteManager talks to (the app property routing-url, context /route).
 * A plain router: the route runs in straight lines from each of its points to the next. Routes live in memory,
 * one per token.
 *
 *   ?pv=1&B=x,y,zoom,ox,oy_x,y,zoom,ox,oy...   builds a route through the points, answers ['t','<token>']
 *   ?pv=1&N=token,index,x,y,zoom,ox,oy          puts a point into that route at index, answers ['t','<token>']
 *   ?pv=1&D=token,minX,minY,maxX,maxY,zoom,5    the route inside tiles minX..maxX, minY..maxY at that zoom:
 *       [[[minX,minY,maxX,maxY,zoom],[seg],[seg]...]]
 *     each seg is "x,y,dx,dy": start in pixels at that zoom from the lower-left corner of tile (minX, minY),
 *     then the step to the end; the segs are the straight legs between the points. A plain router has no
 *     links part (after an empty [] in the answer). The trailing field (the app sends 5) is not used.
 *
 * A point is tile column x and row y at a zoom, plus 0..127 pixel offsets in the tile; rows and offsets grow
 * northwards, as in MapCanvas. A tile at zoom z is 1 << (23 - z) map units wide.
 * A bad request answers [err,1], an unknown token [err,2] (read by SearchResultSelector.parseErrorCode).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RouteServer {
    private static final Map<String, List<long[]>> routes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private RouteServer() {
    }

    public static void register(HttpServer server) {
        server.createContext("/route", RouteServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getRawQuery());
        } catch (RuntimeException e) { // malformed numbers or fields
            answer = "[err,1]";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answer(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (!"1".equals(params.get("pv"))) {
            return "[err,1]";
        }
        synchronized (routes) {
            if (params.containsKey("B")) {
                List<long[]> points = new ArrayList<>();
                for (String point : params.get("B").split("_")) {
                    points.add(toUnits(point.split(","), 0));
                }
                if (points.size() < 2) {
                    return "[err,1]";
                }
                String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                routes.put(token, points);
                return "['t','" + token + "']";
            }
            if (params.containsKey("N")) {
                String[] f = params.get("N").split(",");
                List<long[]> points = routes.get(f[0]);
                if (points == null) {
                    return "[err,2]";
                }
                int index = Integer.parseInt(f[1]);
                if (index < 0 || index > points.size()) {
                    return "[err,1]";
                }
                points.add(index, toUnits(f, 2));
                return "['t','" + f[0] + "']";
            }
            if (params.containsKey("D")) {
                String[] f = params.get("D").split(",");
                List<long[]> points = routes.get(f[0]);
                if (points == null) {
                    return "[err,2]";
                }
                return geometry(points, Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                        Integer.parseInt(f[3]), Integer.parseInt(f[4]), zoom(f[5]));
            }
        }
        return "[err,1]";
    }

    /** The point x,y,zoom,ox,oy at f[from..from+4] in map units. */
    private static long[] toUnits(String[] f, int from) {
        if (f.length != from + 5) {
            throw new IllegalArgumentException();
        }
        long scale = 1L << (23 - zoom(f[from + 2]));
        return new long[] {
            Long.parseLong(f[from]) * scale + Long.parseLong(f[from + 3]) * scale / 128,
            Long.parseLong(f[from + 1]) * scale + Long.parseLong(f[from + 4]) * scale / 128 };
    }

    private static int zoom(String text) {
        int zoom = Integer.parseInt(text);
        if (zoom < 0 || zoom > 23) {
            throw new IllegalArgumentException();
        }
        return zoom;
    }

    private static String geometry(List<long[]> points, int minX, int minY, int maxX, int maxY, int zoom) {
        double unitsPerPixel = (double) (1L << (23 - zoom)) / 128;
        double[] box = { minX * 128.0, minY * 128.0, (maxX + 1) * 128.0, (maxY + 1) * 128.0 };
        StringBuilder legs = new StringBuilder();
        for (int i = 0; i + 1 < points.size(); i++) {
            double x0 = points.get(i)[0] / unitsPerPixel, y0 = points.get(i)[1] / unitsPerPixel;
            double x1 = points.get(i + 1)[0] / unitsPerPixel, y1 = points.get(i + 1)[1] / unitsPerPixel;
            appendClipped(legs, box, x0, y0, x1, y1);
        }
        StringBuilder out = new StringBuilder("[[[");
        out.append(minX).append(',').append(minY).append(',').append(maxX).append(',').append(maxY)
                .append(',').append(zoom).append(']').append(legs);
        return out.append("]]").toString();
    }

    /** Appends ",[x,y,dx,dy]" for the part of the line inside box (Liang-Barsky), relative to the box corner. */
    private static void appendClipped(StringBuilder out, double[] box, double x0, double y0, double x1, double y1) {
        double dx = x1 - x0, dy = y1 - y0;
        double[] p = { -dx, dx, -dy, dy };
        double[] q = { x0 - box[0], box[2] - x0, y0 - box[1], box[3] - y0 };
        double t0 = 0, t1 = 1;
        for (int k = 0; k < 4; k++) {
            if (p[k] == 0) {
                if (q[k] < 0) {
                    return;
                }
            } else if (p[k] < 0) {
                t0 = Math.max(t0, q[k] / p[k]);
            } else {
                t1 = Math.min(t1, q[k] / p[k]);
            }
        }
        if (t0 > t1) {
            return;
        }
        long ax = Math.round(x0 + t0 * dx - box[0]), ay = Math.round(y0 + t0 * dy - box[1]);
        long bx = Math.round(x0 + t1 * dx - box[0]), by = Math.round(y0 + t1 * dy - box[1]);
        if (ax != bx || ay != by) {
            out.append(",[").append(ax).append(',').append(ay).append(',').append(bx - ax).append(',')
                    .append(by - ay).append(']');
        }
    }
}
