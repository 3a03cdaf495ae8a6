// Stand-in for a user's Xtream Codes panel, which can't be had here. It serves, on 127.0.0.1, the
// player_api.php actions and xmltv.php that XCEPGJobService asks for, from a catalogue folder:
// DIR/<action>.json for each action and DIR/xmltv.xml for the guide. Wrong credentials get what a
// panel answers: {"user_info":{"auth":0}} from player_api.php, HTTP 401 from xmltv.php.
// Run: java stubs/xtream/XtreamPanel.java PORT USER PASS DIR
package xtream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XtreamPanel {
    public static final List<String> ACTIONS = List.of("get_live_categories", "get_live_streams", "get_vod_categories",
            "get_vod_streams", "get_series_categories", "get_series");

    public static HttpServer start(int port, String user, String pass, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/player_api.php", exchange -> {
            Map<String, String> query = query(exchange);
            String action = query.get("action");
            if (!authorised(query, user, pass)) {
                send(exchange, 200, "{\"user_info\":{\"auth\":0}}".getBytes(StandardCharsets.UTF_8));
            } else if (ACTIONS.contains(action) && new File(dir, action + ".json").isFile()) {
                send(exchange, 200, Files.readAllBytes(new File(dir, action + ".json").toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.createContext("/xmltv.php", exchange -> {
            File guide = new File(dir, "xmltv.xml");
            if (!authorised(query(exchange), user, pass)) {
                send(exchange, 401, new byte[0]);
            } else if (guide.isFile()) {
                send(exchange, 200, Files.readAllBytes(guide.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    static boolean authorised(Map<String, String> query, String user, String pass) {
        return user.equals(query.get("username")) && pass.equals(query.get("password"));
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    // Sends the body with a Content-Length, as a panel does.
    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("Xtream Codes stand-in panel on http://127.0.0.1:" + args[0]);
    }
}
