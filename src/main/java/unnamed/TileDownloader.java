/*
 * Background worker that takes batches of tile keys from a shared queue and fills the tiles, first
 * from a local cache and then over HTTP or a kept-open socket, while reporting progress to the
 * map's status bar. start spawns the worker thread and stop ends its loop; callers add TileKey
 * entries to the public queue while holding its lock. Each key becomes an image request ('t'), an
 * overlay request ('j') or both, and only 't' data is read from or written to the cache. Keys
 * queued during a batch make the cache and download steps return early, dropping the rest of that
 * batch so the newer keys are handled next; when the queue is empty, an idle socket is pinged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

import su.draravex.j2me.NaviMap;

public final class TileDownloader implements BytesReadListener, Runnable {
    /**
     * Time in milliseconds of the last socket request or ping; an age over 60000 ms makes
     * downloadSocket reopen the socket and keepAlive send a ping.
     */
    private long lastActivity;
    private final NaviMap midlet;
    public boolean useSocket;
    /**
     * Volatile because start and stop change it from other threads while the worker loop reads it.
     */
    private volatile boolean running;
    /**
     * Socket and its streams stay open across batches in socket mode and are all null once
     * closeConnection has run.
     */
    private SocketConnection socket;
    public final Vector queue = new Vector();
    private DataInputStream input;
    private DataOutputStream output;

    public TileDownloader(NaviMap midlet) {
        this.midlet = midlet;
        this.running = false;
        this.useSocket = false;
        this.lastActivity = 0L;
    }

    /**
     * Synchronized with stop so that two quick calls cannot spawn two worker threads.
     */
    public final synchronized void start() {
        if (!this.running) {
            this.running = true;
            Thread thread = new Thread(this);
            thread.start();
        }

    }

    /**
     * The worker leaves its loop after the current pass; only socket mode keeps a connection
     * beyond one batch, so only it needs closing here.
     */
    public final synchronized void stop() {
        if (this.running) {
            this.running = false;
            if (this.useSocket) {
                try {
                    if (this.output != null) {
                        // tells the server that the session ends
                        this.output.writeInt(-1);
                        this.output.flush();
                    }
                } catch (Exception e) {
                    ;
                } finally {
                    // Runs even when writing the end marker fails, so the socket is never left
                    // open after stop.
                    this.closeConnection();
                }
            }

        }
    }

    /**
     * downloadHttp passes null for the streams it does not own.
     */
    private static void closeAll(Connection connection, DataInputStream in, DataOutputStream out) {
        GeoUtils.closeQuietly(in);
        GeoUtils.closeQuietly(out);
        NaviMap.close(connection);
    }

    public final void run() {
        while (this.running) {
            try {
                TileKey[] keys = null;
                // Copying and clearing under the lock turns everything queued so far into one
                // batch; keys added later stay in the queue, where hasPendingRequests sees them.
                synchronized (this.queue) {
                    if (this.queue.size() > 0) {
                        keys = new TileKey[this.queue.size()];
                        this.queue.copyInto(keys);
                        this.queue.removeAllElements();
                    }
                }

                if (keys != null) {
                    Vector tiles = new Vector();
                    Vector overlays = new Vector();

                    for (int i = 0; i < keys.length; ++i) {
                        TileKey key = keys[i];
                        // Reusing the tile the map already holds lets 't' and 'j' data for the
                        // same key land in one object, as both requests share it in mode 0.
                        TileImage tile = this.midlet.getMap().getTile(key.column, key.row, key.zoom);
                        if (tile == null) {
                            tile = new TileImage(key.column, key.row, key.zoom);
                        }

                        // mode 0 requests both 't' and 'j' data, 1 only 't', 2 only 'j'
                        switch (key.mode) {
                            case 0:
                                tiles.addElement(new TileRequest('t', key.column, key.row, key.zoom, tile));
                                overlays.addElement(new TileRequest('j', key.column, key.row, key.zoom, tile));
                                break;
                            case 1:
                                tiles.addElement(new TileRequest('t', key.column, key.row, key.zoom, tile));
                                break;
                            case 2:
                                overlays.addElement(new TileRequest('j', key.column, key.row, key.zoom, tile));
                        }
                    }

                    ProgressStatusBar progressBar = this.midlet.getMap().getStatusBar();
                    // The shift binds looser than the addition, so this is (tiles + overlays) <<
                    // 16; for 3 image and 2 overlay requests the maximum is 5 << 16 = 327680, one
                    // unit of 65536 per request.
                    int total = tiles.size() + overlays.size() << 16;
                    progressBar.maxValue = total;
                    progressBar.value = 0;
                    progressBar.message = null;
                    progressBar.showProgress = true;
                    progressBar.repaintArea();
                    // A false result means new keys were queued, so this batch is abandoned and
                    // the loop starts over with them.
                    if (!this.loadFromCache(tiles)) {
                        continue;
                    }

                    // Overlays are appended only after the cache step, which looks up 't' data
                    // alone, so they go straight to the download together with the images the
                    // cache lacked.
                    for (int i = 0; i < overlays.size(); ++i) {
                        tiles.addElement(overlays.elementAt(i));
                    }

                    if (tiles.size() > 0) {
                        boolean downloaded = false;

                        // A true result with requests left means some responses carried no data or
                        // a socket failed mid-batch, so the batch is retried after 5 s, 10 s and
                        // so on; a false result or an empty list ends the loop, and an IOException
                        // waits 1 s times the attempt number before retrying.
                        for (int attempt = 1; attempt <= NaviMap.MAX_CONNECTION_ATTEMPTS; ++attempt) {
                            try {
                                if (this.useSocket) {
                                    downloaded = this.downloadSocket(tiles);
                                } else {
                                    // Each HTTP attempt first closes any socket left over from
                                    // socket mode.
                                    this.closeConnection();
                                    downloaded = this.downloadHttp(tiles);
                                }

                                if (downloaded && tiles.size() > 0) {
                                    if (attempt == NaviMap.MAX_CONNECTION_ATTEMPTS) {
                                        this.midlet.getMap().getStatusBar().setMessage("incDownload");
                                    } else {
                                        try {
                                            Thread.sleep(attempt * 5000);
                                        } catch (InterruptedException e) {
                                            ;
                                        }
                                    }
                                } else {
                                    break;
                                }
                            } catch (IOException e) {
                                if (attempt == NaviMap.MAX_CONNECTION_ATTEMPTS) {
                                    this.midlet.getMap().getStatusBar().setMessage("connError");
                                } else {
                                    try {
                                        Thread.sleep(attempt * 1000);
                                    } catch (InterruptedException e1) {
                                        ;
                                    }
                                }
                            }
                        }
                    }

                    if (tiles.size() == 0) {
                        // With nothing left to fetch, the bar is pushed to its maximum so it shows
                        // the batch as complete.
                        this.midlet.getMap().getStatusBar().setProgress(this.midlet.getMap().getStatusBar().maxValue);
                    }
                } else {
                    // With no work queued, this pass only keeps an open socket alive.
                    this.keepAlive();
                }
            } catch (OutOfMemoryError e) {
                ;
            }

            // The yield and short sleep stop the polling loop from taking all the processor time
            // while the queue is empty.
            Thread.yield();

            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                ;
            }
        }
    }

    // progress values carry 16 fractional bits
    public final void onBytesRead(int read, int total) {
        ProgressStatusBar bar = this.midlet.getMap().getStatusBar();
        // Each chunk adds its share of one request's unit; reading 1024 of 4096 bytes adds (1024
        // << 16) / 4096 = 16384, a quarter unit. The long cast keeps read << 16 from overflowing
        // for chunks over 32767 bytes.
        int delta = (int) (((long) read << 16) / total);
        bar.setProgress(bar.value + delta);
        bar.bytesLoaded += read;
    }

    /**
     * Requests all tiles in one URL, each as layer,column,row,zoom joined by ';', for example
     * "t,5,9,4;j,5,9,4" after httpTileUrl, then reads the replies in the same order. Returns false
     * when new keys are queued or opening is refused with a SecurityException, and throws
     * IOException when no stream opens after all attempts.
     */
    private boolean downloadHttp(Vector tiles) throws IOException {
        if (this.hasPendingRequests()) {
            return false;
        } else {
            StringBuffer url = new StringBuffer(this.midlet.httpTileUrl);

            for (int i = 0; i < tiles.size(); ++i) {
                TileRequest request = (TileRequest) tiles.elementAt(i);
                if (i > 0) {
                    url.append(';');
                }

                url.append(request.layer).append(',').append(request.column).append(',').append(request.row).append(',').append(request.zoom);
            }

            HttpConnection connection = null;
            DataInputStream stream = null;

            int i;
            for (i = 1; i <= NaviMap.MAX_CONNECTION_ATTEMPTS; ++i) {
                try {
                    // A status other than 200 is handled like a connection failure: the connection
                    // is closed and the open is retried after i * 100 ms.
                    if ((connection = (HttpConnection) NaviMap.getConnection(url.toString())).getResponseCode() != 200) {
                        throw new IOException();
                    }

                    stream = connection.openDataInputStream();
                    break;
                } catch (IOException e) {
                    try {
                        Thread.sleep(i * 100);
                    } catch (InterruptedException e1) {
                        ;
                    }

                    closeAll(connection, null, null);
                } catch (SecurityException e) {
                    // A SecurityException means the connection was refused permission, so it is
                    // not retried.
                    return false;
                }
            }

            if (stream == null) {
                throw new IOException("Data stream open error");
            } else {
                Vector loaded = new Vector();

                try {
                    for (i = 0; i < tiles.size(); ++i) {
                        if (this.hasPendingRequests()) {
                            return false;
                        }

                        TileRequest request = (TileRequest) tiles.elementAt(i);
                        if (this.readTile(stream, request)) {
                            loaded.addElement(request);
                        }
                    }

                    return true;
                } finally {
                    // The finally block also runs on early return or exception, so the caller's
                    // list always loses exactly the requests that got data and keeps the rest for
                    // a retry.
                    closeAll(connection, stream, null);

                    for (i = 0; i < loaded.size(); ++i) {
                        tiles.removeElement(loaded.elementAt(i));
                    }

                }
            }
        }
    }

    /**
     * Nulling the fields is what tells downloadSocket and keepAlive that no socket is open.
     */
    private void closeConnection() {
        closeAll(this.socket, this.input, this.output);
        this.socket = null;
        this.input = null;
        this.output = null;
    }

    /**
     * Sends four ints: layer code 1 for 't' and 2 for any other layer, then column, row and zoom.
     * It is synchronized on this, as are stop and keepAlive, so their writes to the stream do not
     * mix.
     */
    private synchronized void sendRequest(TileRequest request) throws IOException {
        this.output.writeInt(request.layer == 't' ? 1 : 2);
        this.output.flush();
        this.output.writeInt(request.column);
        this.output.flush();
        this.output.writeInt(request.row);
        this.output.flush();
        this.output.writeInt(request.zoom);
        this.output.flush();
        this.lastActivity = System.currentTimeMillis();
    }

    // pings the server when the socket has been idle for a minute
    private synchronized void keepAlive() {
        // Sends code 3 and waits for one byte in reply; any failure closes the socket so the next
        // batch reconnects.
        if (System.currentTimeMillis() - this.lastActivity > 60000L && this.socket != null && this.output != null && this.input != null) {
            try {
                this.output.writeInt(3);
                this.output.flush();
                this.input.read();
                this.lastActivity = System.currentTimeMillis();
            } catch (Exception e) {
                this.closeConnection();
            }

        }
    }

    /**
     * Errors are ignored, so a failing option does not stop the connection from being used.
     */
    private void setSocketOption(byte option, int value) {
        try {
            this.socket.setSocketOption(option, value);
        } catch (IOException e) {
            ;
        }
    }

    private boolean downloadSocket(Vector tiles) throws IOException {
        if (this.hasPendingRequests()) {
            return false;
        }

        // The socket is reused unless a stream is missing or it has been idle for more than 60 s,
        // in which case it is reopened with waits of attempt * 100 ms between tries.
        if (this.socket == null || this.input == null || this.output == null || System.currentTimeMillis() - this.lastActivity > 60000L) {
            this.closeConnection();

            for (int attempt = 1; attempt <= NaviMap.MAX_CONNECTION_ATTEMPTS; ++attempt) {
                try {
                    this.socket = (SocketConnection) NaviMap.getConnection(this.midlet.socketTileUrl);
                    this.setSocketOption(SocketConnection.KEEPALIVE, 1);
                    this.setSocketOption(SocketConnection.DELAY, 0);
                    this.setSocketOption(SocketConnection.LINGER, 0);
                    this.input = this.socket.openDataInputStream();
                    this.output = this.socket.openDataOutputStream();
                    break;
                } catch (IOException e) {
                    try {
                        Thread.sleep(attempt * 100);
                    } catch (InterruptedException e1) {
                        ;
                    }

                    this.closeConnection();
                    if (attempt == NaviMap.MAX_CONNECTION_ATTEMPTS) {
                        throw new IOException("Data stream open error");
                    }
                } catch (SecurityException e) {
                    return false;
                }
            }
        }

        Vector loaded = new Vector();

        try {
            for (int i = 0; i < tiles.size(); ++i) {
                if (this.hasPendingRequests()) {
                    return false;
                }

                TileRequest request = (TileRequest) tiles.elementAt(i);
                this.sendRequest(request);
                if (this.readTile(this.input, request)) {
                    loaded.addElement(request);
                }
            }

            return true;
        } catch (Exception e) {
            this.closeConnection();
            return true;
        } finally {
            for (int i = 0; i < loaded.size(); ++i) {
                tiles.removeElement(loaded.elementAt(i));
            }

        }
    }

    /**
     * Reads the queue size under the queue's lock, the same lock callers and run use to change it.
     */
    private boolean hasPendingRequests() {
        boolean pending = false;
        synchronized (this.queue) {
            if (this.queue.size() > 0) {
                pending = true;
            }

            return pending;
        }
    }

    /**
     * Reads an int length and then exactly that many bytes, reporting each chunk to onBytesRead.
     * Image data goes to the tile and the cache, overlay data to the tile only, and in both cases
     * the tile is stored in and queued on the map. Returns false when the server sent no data.
     */
    private boolean readTile(DataInputStream stream, TileRequest request) throws IOException {
        int length;
        byte[] data;
        // a length of -1 means no data for this tile
        if ((length = stream.readInt()) == -1) {
            data = null;
        } else {
            byte[] buffer = new byte[length];

            int read;
            for (int offset = 0; offset < buffer.length; offset += read) {
                if ((read = stream.read(buffer, offset, buffer.length - offset)) == -1) {
                    // Tile data stopping before its stated length is reported as an EOFException.
                    throw new EOFException(); // the tile is cut short
                }

                this.onBytesRead(read, length);
            }

            data = buffer;
        }

        if (data == null) {
            return false;
        } else {
            if (request.layer == 't') {
                request.tile.setImageData(data);
                this.midlet.getTileCache().putTile(request.column, request.row, request.zoom, request.layer, data);
            } else if (request.layer == 'j') {
                request.tile.setJamsData(data);
            }

            this.midlet.getMap().putTile(request.tile);
            this.midlet.getMap().queueTile(request.tile);
            Thread.yield();
            return true;
        }
    }

    /**
     * Called from run while the list holds only 't' requests; it replaces the list's contents with
     * the requests the cache lacked and sets progress to the number of cache hits times 65536. It
     * returns false only when new keys arrive, leaving the list unchanged.
     */
    private boolean loadFromCache(Vector tiles) {
        Vector missing = new Vector();

        int i;
        int loaded = 0;
        for (i = 0; i < tiles.size(); ++i) {
            if (this.hasPendingRequests()) {
                return false;
            }

            TileRequest request = (TileRequest) tiles.elementAt(i);
            byte[] data = null;
            if (request.layer == 't') {
                data = this.midlet.getTileCache().getTile(request.column, request.row, request.zoom, request.layer);
            }

            if (data != null) {
                ++loaded;
                request.tile.setImageData(data);
                this.midlet.getMap().putTile(request.tile);
                this.midlet.getMap().getStatusBar().setProgress(loaded << 16);
                this.midlet.getMap().queueTile(request.tile);
                Thread.yield();
            } else {
                missing.addElement(request);
            }
        }

        tiles.removeAllElements();
        int size = missing.size();

        for (i = 0; i < size; ++i) {
            tiles.addElement(missing.elementAt(i));
        }

        return true;
    }
}
