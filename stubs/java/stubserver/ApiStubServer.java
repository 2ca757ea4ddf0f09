// Stand-in for the app's remote API server: a small local HTTP server that answers the same
// routes the app's HTTP client calls, with JSON computed from the request and from the data
// files in a data directory (payloads.json, cities.json, meteo.json, news.json, videos.json).
// It binds 127.0.0.1 only. In the data, the text {base} is replaced by baseUrl().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiStubServer {

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String PAYLOAD_PREFIX = "/hbbtv/payloads/";
    private static final String PAYLOAD_SUFFIX = ".json";

    // Nulls must be kept: the app's payload parser needs every key present, even when null.
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, AtomicInteger> likes = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;

    private final JsonObject payloads;
    private final JsonObject cities;
    private final JsonObject meteo;
    private final JsonObject news;
    private final JsonArray videos;

    private ApiStubServer(int port, Path dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        payloads = load(dataDir, "payloads.json");
        cities = load(dataDir, "cities.json");
        meteo = load(dataDir, "meteo.json");
        news = load(dataDir, "news.json");
        videos = load(dataDir, "videos.json").getAsJsonArray("videos");
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "api-stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on port (0 = any free port) with data files read from dataDir. */
    public static ApiStubServer start(int port, Path dataDir) {
        try {
            ApiStubServer stub = new ApiStubServer(port, dataDir);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return baseUrl;
    }

    /** How many likes were posted for this session uuid. */
    public int likes(String uuid) {
        AtomicInteger count = likes.get(uuid);
        return count == null ? 0 : count.get();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port (default 8080)] [data dir (default stubs/data)]. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        ApiStubServer stub = start(port, dataDir);
        System.out.println(stub.baseUrl());
    }

    // ---- data ----

    // Reads a data file with "{base}" in every string replaced by the base URL. Each data file
    // starts with a "_comment" key that is not data.
    private JsonObject load(Path dataDir, String name) throws IOException {
        String text = new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
        JsonObject root = withBase(GSON.fromJson(text, JsonElement.class)).getAsJsonObject();
        root.remove("_comment");
        return root;
    }

    // Returns a copy of the tree with "{base}" in every string replaced by the base URL.
    private JsonElement withBase(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), withBase(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(withBase(item));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(element.getAsString().replace("{base}", baseUrl));
        }
        return element;
    }

    // ---- routing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            try {
                reply = route(exchange);
            } catch (BadRequest e) {
                reply = error(400, "bad request");
            } catch (RuntimeException e) {
                reply = error(500, "server error");
            }
            byte[] body = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", JSON_TYPE);
            exchange.sendResponseHeaders(reply.status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (path.equals("/hbbtv/like")) {
            return method.equals("POST") ? like(exchange) : error(405, "method not allowed");
        }
        if (!method.equals("GET")) {
            return error(405, "method not allowed");
        }
        switch (path) {
            case "/hbbtv/config":
                return config();
            case "/hbbtv/cities":
                return ok(dataBody(0.01, cities));
            case "/hbbtv/meteo":
                return meteo(required(query, "city"));
            case "/hbbtv/news":
                return news(required(query, "city"));
            case "/hbbtv-video/getShowcase":
                return videoList("showcase", null);
            case "/hbbtv-video/getKitchen":
                // "random" is accepted and ignored, so the order of the list stays stable.
                return videoList("ks", optionalLimit(query));
            case "/hbbtv-video/getVod":
                // Only type 2 (the chart list) exists; any other type is an unknown id.
                if (!required(query, "type").equals("2")) {
                    return notFound();
                }
                return videoList("top_chart", optionalLimit(query));
            case "/hbbtv-video/search":
                return search(required(query, "search"), required(query, "slug"), optionalLimit(query));
            default:
                break;
        }
        if (path.startsWith(PAYLOAD_PREFIX) && path.endsWith(PAYLOAD_SUFFIX)) {
            String id = path.substring(PAYLOAD_PREFIX.length(), path.length() - PAYLOAD_SUFFIX.length());
            JsonElement payload = id.isEmpty() ? null : payloads.get(id);
            return payload == null ? notFound() : ok(payload);
        }
        return notFound();
    }

    // ---- routes ----

    private Reply config() {
        JsonObject body = new JsonObject();
        body.addProperty("mediaOnAirUrl", baseUrl + "hbbtv/payloads/");
        body.addProperty("streamUrl", baseUrl + "live/stream.m3u8");
        return ok(body);
    }

    private Reply like(HttpExchange exchange) throws IOException {
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonElement body;
        try {
            body = GSON.fromJson(text, JsonElement.class);
        } catch (RuntimeException e) {
            throw new BadRequest();
        }
        if (body == null || !body.isJsonObject()) {
            throw new BadRequest();
        }
        JsonElement uuid = body.getAsJsonObject().get("uuid");
        if (uuid == null || !uuid.isJsonPrimitive() || uuid.getAsString().trim().isEmpty()) {
            throw new BadRequest();
        }
        int count = likes.computeIfAbsent(uuid.getAsString(), key -> new AtomicInteger()).incrementAndGet();
        JsonObject reply = statusBody(200, "ok");
        reply.addProperty("likes", count);
        return ok(reply);
    }

    private Reply meteo(String city) {
        JsonObject info = cityInfo(city);
        JsonElement days = meteo.get(city);
        if (info == null || !flag(info, "hasMeteo") || days == null || !days.isJsonArray()) {
            return notFound();
        }
        // Serves the days the data holds, numbered from "1" (a forecast should have seven).
        JsonObject data = new JsonObject();
        for (int i = 0; i < days.getAsJsonArray().size(); i++) {
            data.add(String.valueOf(i + 1), days.getAsJsonArray().get(i));
        }
        data.addProperty("meteo_location", city);
        return ok(dataBody(0.02, data));
    }

    private Reply news(String city) {
        JsonObject info = cityInfo(city);
        JsonElement entry = news.get(city);
        if (info == null || !flag(info, "hasNews") || entry == null || !entry.isJsonObject()) {
            return notFound();
        }
        JsonObject stored = entry.getAsJsonObject();
        JsonObject body = new JsonObject();
        body.add("objects", stored.has("objects") ? stored.get("objects") : new JsonArray());
        body.add("source", stored.get("source"));
        body.add("sourceImg", stored.get("sourceImg"));
        body.addProperty("extime", 0.01);
        return ok(body);
    }

    private Reply videoList(String slug, Integer limit) {
        JsonObject body = statusBody(200, "ok");
        body.add("posts", videos(slug, null, limit));
        body.addProperty("extime", 0.01);
        return ok(body);
    }

    private Reply search(String search, String slug, Integer limit) {
        JsonObject body = statusBody(200, "ok");
        body.add("posts", videos(slug, search.toLowerCase(Locale.ROOT), limit));
        body.addProperty("search", search);
        body.addProperty("extime", 0.01);
        return ok(body);
    }

    // Videos of one slug in file order, optionally filtered by a lower-case text found in the
    // title or label, and cut to limit items. The "slug" key itself is not served.
    private JsonArray videos(String slug, String text, Integer limit) {
        JsonArray posts = new JsonArray();
        for (JsonElement element : videos) {
            JsonObject video = element.getAsJsonObject();
            if (limit != null && posts.size() >= limit) {
                break;
            }
            if (!slug.equals(string(video, "slug"))) {
                continue;
            }
            if (text != null && !string(video, "title").toLowerCase(Locale.ROOT).contains(text)
                    && !string(video, "label").toLowerCase(Locale.ROOT).contains(text)) {
                continue;
            }
            JsonObject post = video.deepCopy();
            post.remove("slug");
            posts.add(post);
        }
        return posts;
    }

    // ---- helpers ----

    private JsonObject cityInfo(String city) {
        JsonElement info = cities.get(city);
        return info != null && info.isJsonObject() ? info.getAsJsonObject() : null;
    }

    private static boolean flag(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new BadRequest();
            }
        }
        return params;
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            throw new BadRequest();
        }
        return value;
    }

    // The "limit" parameter when given: a whole number, zero or more.
    private static Integer optionalLimit(Map<String, String> query) {
        String value = query.get("limit");
        if (value == null) {
            return null;
        }
        try {
            int limit = Integer.parseInt(value.trim());
            if (limit < 0) {
                throw new BadRequest();
            }
            return limit;
        } catch (NumberFormatException e) {
            throw new BadRequest();
        }
    }

    private static JsonObject statusBody(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        return body;
    }

    // {"status":200,"message":"ok","extime":<extime>,"data":<data>}
    private static JsonObject dataBody(double extime, JsonElement data) {
        JsonObject body = statusBody(200, "ok");
        body.addProperty("extime", extime);
        body.add("data", data);
        return body;
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply notFound() {
        return error(404, "not found");
    }

    private static Reply error(int status, String message) {
        return new Reply(status, statusBody(status, message));
    }

    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest() {
            super(null, null, false, false);
        }
    }
}
