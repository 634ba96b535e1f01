/*
 * Stand-in for NaviMap's tile server (a map renderer). It speaks the two protocols of unnamed.TileDownloader:
 * - HTTP batch: GET /tiles?l=t,x,y,z;j,x,y,z;... answers, per requested tile in order, an int length and
 *   the PNG bytes (or -1 for no data);
 * - socket: the client sends ints type (1 = map tile 't', 2 = jams overlay 'j'), x, y, z and reads the same
 *   int length + PNG answer; type 3 is a ping answered with one byte; -1 ends the session.
 * Each 128x128 tile is drawn from its own x/y/z: a grid with the tile's coordinates for 't', and a
 * transparent overlay with a few coloured "traffic" lines for 'j'.
 */
package stubs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class TileServer {
    private static final int SIZE = 128;
    private static final Color[] JAM_COLORS = { new Color(0x00B000), new Color(0xE0C000), new Color(0xD00000) };

    public static void register(HttpServer server) {
        server.createContext("/tiles", TileServer::batch);
    }

    /** Accepts socket sessions on 127.0.0.1:port in a background thread. */
    public static ServerSocket listen(int port) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> session(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "tile-socket");
        acceptor.setDaemon(true);
        acceptor.start();
        return socket;
    }

    private static void batch(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        int status = 200;
        try {
            String list = query.substring(query.indexOf("l=") + 2);
            for (String spec : list.split(";")) {
                String[] f = spec.split(",");
                writeTile(out, f[0].charAt(0), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
            }
        } catch (RuntimeException e) {
            status = 400;
            body.reset();
        }
        exchange.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
        try (OutputStream os = exchange.getResponseBody()) {
            body.writeTo(os);
        }
    }

    private static void session(Socket client) {
        try (Socket s = client;
             DataInputStream in = new DataInputStream(s.getInputStream());
             DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            while (true) {
                int type = in.readInt();
                if (type == -1) {
                    return;
                }
                if (type == 3) {
                    out.write(0);
                } else {
                    int x = in.readInt();
                    int y = in.readInt();
                    int z = in.readInt();
                    writeTile(out, type == 1 ? 't' : type == 2 ? 'j' : '?', x, y, z);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void writeTile(DataOutputStream out, char layer, int x, int y, int z) throws IOException {
        byte[] png = render(layer, x, y, z);
        if (png == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(png.length);
            out.write(png);
        }
    }

    /** The PNG of one tile, or null for an unknown layer or a tile outside the world at zoom z. */
    static byte[] render(char layer, int x, int y, int z) throws IOException {
        int tiles = 1 << (z + 1);
        if (z < 0 || z > 17 || x < 0 || y < 0 || x >= tiles || y >= tiles || (layer != 't' && layer != 'j')) {
            return null;
        }
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (layer == 't') {
            int shade = (x * 7 + y * 13 + z * 3) % 16;
            g.setColor(new Color(232 - shade, 228 - shade / 2, 214));
            g.fillRect(0, 0, SIZE, SIZE);
            g.setColor(new Color(0xB0B0B0));
            for (int i = 0; i < SIZE; i += 32) {
                g.drawLine(i, 0, i, SIZE);
                g.drawLine(0, i, SIZE, i);
            }
            g.setColor(new Color(0x404040));
            g.drawRect(0, 0, SIZE - 1, SIZE - 1);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
            g.drawString("z " + z, 6, 16);
            g.drawString("x " + x, 6, 30);
            g.drawString("y " + y, 6, 44);
        } else {
            g.setStroke(new BasicStroke(3));
            for (int i = 0; i < 3; i++) {
                int seed = x * 31 + y * 17 + z * 7 + i * 41;
                g.setColor(JAM_COLORS[Math.floorMod(seed, JAM_COLORS.length)]);
                int a = Math.floorMod(seed * 5, SIZE);
                int b = Math.floorMod(seed * 11, SIZE);
                if (i % 2 == 0) {
                    g.drawLine(0, a, SIZE - 1, b);
                } else {
                    g.drawLine(a, 0, b, SIZE - 1);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
