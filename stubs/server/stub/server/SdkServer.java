/*
 * Stand-in of the game SDK's server (not the real one): an in-process HTTP server on 127.0.0.1 built on the
 * JDK's com.sun.net.httpserver. It answers the paths the SDK calls with the {"code":200,"message":"","data":...}
 * envelope and keeps its state in memory; its starting data is data.json beside this file. The SDK is pointed
 * at it with the system property mpg.server (see baseUrl()).
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class SdkServer {
    /** The system property that points the SDK at this server. */
    public static final String PROPERTY = "mpg.server";

    /** A request as the handlers see it: path without the leading slash, query and form or JSON fields. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public JsonObject json = new JsonObject();
        public String body = "";

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A field from the query, the form body or the JSON body. */
        public String param(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    /** An answer with a code other than 200. */
    public static final class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        JsonElement handle(Request request);
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, ApiError> forcedErrors = new ConcurrentHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    final JsonObject data;
    final Gson gson = new Gson();

    private SdkServer(int port) throws IOException {
        data = loadData();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        Routes.install(this);
    }

    /** Starts a server on the given port (0: any free port) and points the SDK at it. */
    public static SdkServer start(int port) throws IOException {
        SdkServer server = new SdkServer(port);
        server.http.start();
        System.setProperty(PROPERTY, server.baseUrl());
        server.log("listening on " + server.baseUrl());
        return server;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty(PROPERTY);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Answers raw bytes of a content type, 404 when there are none: a plain GET answers 200 with all of them;
     * "Range: bytes=a-b" (b may be left out; "bytes=-n" is the last n) answers 206 with that part; HEAD answers the
     * headers alone.
     */
    static void serveBytes(HttpExchange exchange, byte[] file, String type) throws IOException {
        try (OutputStream out = exchange.getResponseBody()) {
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = file.length - 1;
            int status = 200;
            if (range != null && range.startsWith("bytes=")) {
                String[] ends = range.substring(6).split("-", -1);
                if (ends[0].isEmpty()) {
                    from = Math.max(0, file.length - Integer.parseInt(ends[1]));
                } else {
                    from = Integer.parseInt(ends[0]);
                    to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            int length = to - from + 1;
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, head || length == 0 ? -1 : length);
            if (!head) {
                out.write(file, from, length);
            }
        }
    }

    /** Registers the handler of one path (no leading slash). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Serves a path prefix (no leading slash) with a handler of its own: raw bytes, no envelope (stored files). */
    void rawRoute(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext("/" + prefix, handler);
    }

    /** Makes every later call of the path answer the given code and message (a test's own call). */
    public void failWith(String path, int code, String message) {
        forcedErrors.put(path, new ApiError(code, message));
    }

    /** The starting data, changeable by a test before the SDK asks for it. */
    public JsonObject data() {
        return data;
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The analytics events received on the push path. */
    public List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** What the server wrote to its log, such as the SMS codes it sent. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    void addEvent(JsonObject event) {
        events.add(event);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Request request = new Request(exchange.getRequestMethod(), path);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = read(exchange.getRequestBody());
        String type = request.headers.getOrDefault("content-type", "");
        if (type.contains("x-www-form-urlencoded") && !request.body.trim().startsWith("{")) {
            parseForm(request.body, request.params);
        } else if (request.body.trim().startsWith("{")) {
            try {
                request.json = JsonParser.parseString(request.body).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON: the handler reads the raw body
            }
        }
        received.add(request);
        JsonObject envelope = new JsonObject();
        int status = 200;
        try {
            ApiError forced = forcedErrors.get(path);
            if (forced != null) {
                throw forced;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                status = 404;
                throw new ApiError(404, "no such path: " + path);
            }
            JsonElement result = handler.handle(request);
            envelope.addProperty("code", 200);
            envelope.addProperty("message", "");
            envelope.add("data", result == null ? JsonNull.INSTANCE : result);
        } catch (ApiError e) {
            envelope.addProperty("code", e.code);
            envelope.addProperty("message", e.getMessage());
            envelope.add("data", JsonNull.INSTANCE);
        }
        byte[] bytes = envelope.toString().replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = SdkServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("data.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Runs the server on its own until killed: java stub.server.SdkServer [port]. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    static JsonArray array(JsonElement e) {
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }
}
