// Stand-in for the Autobahn Android WebSocket library (not served by any registry):
// a small client handing on to Java-WebSocket. Callbacks run on the Looper of the
// thread that called connect (the main Looper when that thread has none).
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class WebSocketConnection {

    private Client mClient;

    public synchronized void connect(String wsUri, WebSocketHandler wsHandler) throws WebSocketException {
        if (mClient != null) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSocket URI", e);
        }
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        mClient = new Client(uri, wsHandler, new Handler(looper));
        mClient.connect();
    }

    public void disconnect() {
        Client client;
        synchronized (this) {
            client = mClient;
            mClient = null;
        }
        if (client != null) {
            client.dropped = true;
            client.close();
        }
    }

    public synchronized boolean isConnected() {
        return mClient != null && mClient.isOpen();
    }

    public void sendTextMessage(String payload) {
        Client client;
        synchronized (this) {
            client = mClient;
        }
        if (client != null && client.isOpen()) {
            try {
                client.send(payload);
            } catch (RuntimeException e) {
                // closed meanwhile: dropped like any message sent while not open
            }
        }
    }

    private synchronized void closed(Client client) {
        if (mClient == client) {
            mClient = null;
        }
    }

    private class Client extends WebSocketClient {

        private final WebSocketHandler handler;
        private final Handler looper;
        volatile boolean dropped;

        Client(URI uri, WebSocketHandler handler, Handler looper) {
            super(uri);
            this.handler = handler;
            this.looper = looper;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (dropped) {
                close();
                return;
            }
            looper.post(new Runnable() {
                @Override
                public void run() {
                    if (!dropped) handler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            looper.post(new Runnable() {
                @Override
                public void run() {
                    if (!dropped) handler.onTextMessage(message);
                }
            });
        }

        @Override
        public void onClose(final int code, final String reason, boolean remote) {
            closed(this);
            looper.post(new Runnable() {
                @Override
                public void run() {
                    // Passes Java-WebSocket's close code (for example 1000), where Autobahn gives
                    // its own codes such as CLOSE_NORMAL.
                    handler.onClose(code, reason);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // Java-WebSocket follows every error with onClose
        }
    }
}
