/*
 * Starts the stand-ins for NaviMap's servers in one JVM, all on 127.0.0.1: the tile server (HTTP batch
 * requests and its socket protocol), the search service, the routing service and the cell-location
 * service. Ports: -Dstubs.http.port (8080), -Dstubs.socket.port (8081); data files under -Dstubs.dir (stubs).
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public final class StandIns {

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("stubs.http.port", 8080), Integer.getInteger("stubs.socket.port", 8081));
        System.out.println("NaviMap stand-ins listening on 127.0.0.1");
    }

    /** Starts all stand-ins; returns the HTTP server. */
    public static HttpServer start(int httpPort, int socketPort) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        TileServer.register(server);
        SearchServer.register(server);
        RouteServer.register(server);
        CellServer.register(server);
        server.start();
        TileServer.listen(socketPort);
        return server;
    }
}
