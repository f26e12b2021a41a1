/*
 * Stand-in for the Newscom backend, which can't be had here: a small HTTP server that serves,
 * from its own data file (stubs/server/data/news.json) and images (stubs/server/data/images),
 * every path that INewscomAPI calls under the news, download and capture base URLs. Point the app
 * at it with the system property newscom.server=http://127.0.0.1:PORT.
 */
package live.newscom.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewscomServer {
    private static final String NEWS = "/news-microservice/api/v1/";
    private static final String DOWNLOADS = "/backoffice-microservice/api/v1/downloads/";
    private static final String CAPTURE = "/api/v1/capture/";
    private static final Path DATA = Paths.get("stubs", "server", "data");

    private final HttpServer server;
    private final JsonObject data;
    private final List<String[]> posts = Collections.synchronizedList(new ArrayList<>());

    public NewscomServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(DATA.resolve("news.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the app as newscom.server. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bodies posted to a path such as "push" or "news/log", oldest first. */
    public List<String> posts(String path) {
        List<String> bodies = new ArrayList<>();
        synchronized (posts) {
            for (String[] post : posts)
                if (post[0].equals(path))
                    bodies.add(post[1]);
        }
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST") && (path.startsWith(NEWS) || path.startsWith(CAPTURE))) {
            String name = path.substring(path.startsWith(NEWS) ? NEWS.length() : CAPTURE.length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posts.add(new String[]{name, body});
            System.out.println("POST " + name + " " + body);
            reply(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(NEWS + "news")) {
            reply(exchange, 200, "application/json", news(query, exchange).toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(NEWS + "get-configuartions")) {
            reply(exchange, 200, "application/json", data.get("config").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(DOWNLOADS)) {
            String name = URLDecoder.decode(path.substring(DOWNLOADS.length()), StandardCharsets.UTF_8);
            Path image = DATA.resolve("images").resolve(Paths.get(name).getFileName().toString());
            if (!name.isEmpty() && Files.isRegularFile(image))
                reply(exchange, 200, "image/png", Files.readAllBytes(image));
            else
                reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One page of stories, flash items or premium stories, newest first. */
    private JsonObject news(Map<String, String> query, HttpExchange exchange) {
        String type = query.getOrDefault("type", "All");
        String key = type.equals("Flash News") ? "flashNews" : type.equals("Premium News") ? "premiumNews" : "stories";
        String group = query.getOrDefault("group", "All");
        Set<String> categories = null;
        if (query.containsKey("categoryFilter")) {
            categories = new HashSet<>();
            for (JsonElement category : JsonParser.parseString(query.get("categoryFilter")).getAsJsonArray())
                categories.add(category.getAsString());
        }
        int publishedIndex = Integer.parseInt(query.getOrDefault("publishedIndex", "-1"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));

        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(key)) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            if (item.has("lang") && !item.get("lang").getAsString().equals(query.get("lang")))
                continue;
            if (key.equals("stories")) {
                if (!group.equals("All") && !item.get("group").getAsString().equals(group))
                    continue;
                if (categories != null && !categories.contains(item.get("category").getAsString()))
                    continue;
                if (publishedIndex != -1 && item.get("publishedIndex").getAsInt() > publishedIndex)
                    continue;
            }
            if (key.equals("flashNews") && item.has("imageUrl"))
                item.addProperty("imageUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + DOWNLOADS + item.get("imageUrl").getAsString());
            matches.add(item);
        }
        if (key.equals("stories"))
            matches.sort((a, b) -> b.get("publishedIndex").getAsInt() - a.get("publishedIndex").getAsInt());

        JsonArray page = new JsonArray();
        for (JsonObject item : matches.subList(0, Math.min(limit, matches.size())))
            page.add(item);
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.addProperty("limit", limit);
        response.add("data", page);
        response.addProperty("total", matches.size());
        return response;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone: NewscomServer [port]. */
    public static void main(String[] args) throws IOException {
        NewscomServer server = new NewscomServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Newscom stand-in server at " + server.address());
    }
}
