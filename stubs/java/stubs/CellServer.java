/*
 * Stand-in for the cell-location service that CellPositionTracker asks (the app property cell-url,
 * context /cell). It looks the cell up in the table <stubs.dir>/cells.txt (read on each request).
 *
 *   ?cellid=<id>&lac=<lac>&mnc=<mnc>&mcc=<mcc>   (decimal)
 *     answers "<lonMicro>,<latMicro>,<accuracy>": the cell's longitude and latitude in micro-degrees and
 *     its accuracy in metres, or "unknown" for a cell not in the table. A malformed request answers 400.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class CellServer {

    private CellServer() {
    }

    public static void register(HttpServer server) {
        server.createContext("/cell", CellServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getRawQuery());
        } catch (RuntimeException e) { // a missing or malformed number
            status = 400;
            answer = "bad request";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answer(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        long[] cell = {
                Long.parseLong(params.get("mcc")), Long.parseLong(params.get("mnc")),
                Long.parseLong(params.get("lac")), Long.parseLong(params.get("cellid")) };
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.dir", "stubs"), "cells.txt"),
                StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 7 || f[0].startsWith("#")) {
                continue;
            }
            if (Long.parseLong(f[0]) == cell[0] && Long.parseLong(f[1]) == cell[1]
                    && Long.parseLong(f[2]) == cell[2] && Long.parseLong(f[3]) == cell[3]) {
                return toMicro(f[5]) + "," + toMicro(f[4]) + "," + Integer.parseInt(f[6]);
            }
        }
        return "unknown";
    }

    private static long toMicro(String degrees) {
        return Math.round(Double.parseDouble(degrees) * 1e6);
    }
}
