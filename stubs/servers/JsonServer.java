// Part of the local stand-in for the app's servers (not available; see LocalServers): a
// Java-WebSocket server taking JSON text frames, one frame at a time.
package servers;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

abstract class JsonServer extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);
    private Exception startError;

    JsonServer(String host, int port) {
        super(new InetSocketAddress(host, port));
        setReuseAddr(true);
    }

    /** Starts listening and returns once the port is bound. */
    void startAndWait() throws Exception {
        start();
        started.await();
        if (startError != null) {
            throw startError;
        }
    }

    abstract void handle(WebSocket conn, String type, JSONObject in) throws JSONException;

    abstract void closed(WebSocket conn);

    static void send(WebSocket conn, Object frame) {
        if (conn != null && conn.isOpen()) {
            try {
                conn.send(frame.toString());
            } catch (RuntimeException e) {
                // closed meanwhile
            }
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        try {
            JSONObject in = new JSONObject(message);
            handle(conn, in.optString("type"), in);
        } catch (JSONException e) {
            // not a frame this server reads: ignored
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        closed(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) { // the server itself failed (e.g. the port is taken)
            startError = ex;
            started.countDown();
        }
    }
}
