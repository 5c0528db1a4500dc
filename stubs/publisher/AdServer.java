// Stand-in for the publisher's ad server (it cannot be had here): serves the house-ads list and its
// images from a folder it is given, and records the events the app posts.
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    /** Each posted event's form fields (ads_id, type, app_package_name, ad_type), in arrival order. */
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    /**
     * Serves folder/ads.json at /ads_list, with "{server}" replaced by this server's address, and the
     * folder's files at /files/NAME; records what is posted to /ad_event. Listens on this machine.
     */
    public AdServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ads_list", exchange -> send(exchange, 200,
                new String(Files.readAllBytes(new File(folder, "ads.json").toPath()), StandardCharsets.UTF_8)
                        .replace("{server}", address()).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/files/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.createContext("/ad_event", exchange -> {
            Map<String, String> event = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                event.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
            events.add(event);
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public String address() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
