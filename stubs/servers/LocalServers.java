// Local stand-in for the app's servers (they cannot be had): the four WebSocket servers of
// me.melsaro.Config (rooms 8812, services 8816, private 8815, random 8820) and the push server's
// two HTTP files (port 8830, under /push/), all on one host and kept in memory.
package servers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class LocalServers {

    public static final int ROOMS_PORT = 8812;
    public static final int SERVICES_PORT = 8816;
    public static final int PRIVATE_PORT = 8815;
    public static final int RANDOM_PORT = 8820;
    public static final int PUSH_PORT = 8830;

    private final JsonServer[] sockets;
    private final String host;
    private final PushServer push;

    public LocalServers(String host, List<String> rooms, Collection<String> adminImeis, List<String> categories) {
        sockets = new JsonServer[] {
                new RoomsServer(host, ROOMS_PORT, rooms),
                new ServicesServer(host, SERVICES_PORT, adminImeis),
                new PrivateServer(host, PRIVATE_PORT),
                new RandomServer(host, RANDOM_PORT) };
        this.host = host;
        push = new PushServer(categories);
    }

    /** Returns once every server listens. */
    public void start() throws Exception {
        push.start(host, PUSH_PORT);
        for (JsonServer server : sockets) {
            server.startAndWait();
        }
    }

    public void stop() throws InterruptedException {
        for (JsonServer server : sockets) {
            server.stop(1000);
        }
        push.stop();
    }

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        List<String> rooms = Arrays.asList("General");
        List<String> admins = new ArrayList<String>();
        List<String> categories = Arrays.asList("News");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--host")) {
                host = args[i + 1];
            } else if (args[i].equals("--rooms")) {
                rooms = split(args[i + 1]);
            } else if (args[i].equals("--admins")) {
                admins = split(args[i + 1]);
            } else if (args[i].equals("--categories")) {
                categories = split(args[i + 1]);
            }
        }
        new LocalServers(host, rooms, admins, categories).start();
        System.out.println("LocalServers on " + host + ": rooms ws " + ROOMS_PORT + ", services ws " + SERVICES_PORT
                + ", private ws " + PRIVATE_PORT + ", random ws " + RANDOM_PORT
                + ", push http " + PUSH_PORT + " /push/; rooms " + rooms + ", admins " + admins
                + ", categories " + categories);
        Thread.currentThread().join();
    }

    private static List<String> split(String list) {
        List<String> values = new ArrayList<String>();
        for (String value : list.split(",")) {
            if (value.trim().length() > 0) {
                values.add(value.trim());
            }
        }
        return values;
    }
}
