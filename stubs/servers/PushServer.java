// Part of the local stand-in for the app's servers (not available; see LocalServers): the push
// server's two HTTP files, the categories (id = index + 1) and each email's chosen categories.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PushServer {

    private final List<String> categories;
    private final Map<String, String> chosen = new HashMap<String, String>();
    private HttpServer http;

    PushServer(List<String> categories) {
        this.categories = new ArrayList<String>(categories);
    }

    void start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/push/getCategories.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONArray list = new JSONArray();
                try {
                    for (int i = 0; i < categories.size(); i++) {
                        list.put(new JSONObject().put("id", Integer.toString(i + 1))
                                .put("cat_name", categories.get(i)));
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                answer(exchange, list.toString());
            }
        });
        http.createContext("/push/setCategories.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                synchronized (chosen) {
                    chosen.put(query.get("email"), query.get("cat"));
                }
                answer(exchange, "{\"status\":\"SUCCESS\"}");
            }
        });
        http.start();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
