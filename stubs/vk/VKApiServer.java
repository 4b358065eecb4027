/*
 * Stand-in for VK's API (https://api.vk.com/method/), which can't be reached here: an HTTP server
 * on 127.0.0.1 that answers users.get for the user of the given access_token, in VK's JSON form,
 * and with VK's error 5 for a token it doesn't hold. The app is pointed at it by the "vk.api"
 * system property.
 */
package vk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves users.get on a free loopback port, answering each access_token with the user addUser
 * stored for it.
 */
public class VKApiServer {
    private final HttpServer server;
    private final Map<String, String> users = new ConcurrentHashMap<>();

    public VKApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/method/users.get", this::usersGet);
        server.start();
    }

    /** The address to put in "vk.api". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/method/";
    }

    public void addUser(String accessToken, int id, String firstName, String lastName) {
        users.put(accessToken, "{\"id\":" + id + ",\"first_name\":" + quote(firstName) + ",\"last_name\":" + quote(lastName) + "}");
    }

    public void stop() {
        server.stop(0);
    }

    private void usersGet(HttpExchange exchange) throws IOException {
        String token = null;
        String query = exchange.getRequestURI().getRawQuery();
        // Only access_token is read; user_ids and fields are ignored, unlike VK, whose users.get
        // returns the users user_ids names.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("access_token=")) token = URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
        }
        String user = token == null ? null : users.get(token);
        String body = user != null ? "{\"response\":[" + user + "]}"
                : "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed: invalid access_token.\"}}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
