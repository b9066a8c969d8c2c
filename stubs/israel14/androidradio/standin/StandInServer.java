package israel14.androidradio.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import israel14.androidradio.server.ServerConstants;

/**
 * Stand-in for the app's backend service, which can't be had here: a small HTTP server on this
 * machine (loopback only) that answers the app's ServerApi calls from its own data files in
 * stubs/data and the state it keeps while it runs (accounts, sessions, codes, reminders, ...).
 * The app is pointed at it with the system property israeltv.server (see IsraelTvApplication).
 */
public class StandInServer {
    /** One endpoint: returns a JsonElement, a String (sent as it is), or a Media file to serve. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** A file under stubs/data/media, or one the server made, served with its content type. */
    public static class Media {
        final String name;
        final String type;
        final byte[] bytes;

        public Media(String name, String type) {
            this.name = name;
            this.type = type;
            this.bytes = null;
        }

        public Media(byte[] bytes, String type) {
            this.name = null;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: its method, path, and the query and form parameters merged. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        final HttpExchange exchange;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            this.path = uri.getRawPath();
            parse(uri.getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The path after the given prefix, e.g. "42" for "/channel/42" and prefix "/channel/". */
        public String rest(String prefix) {
            return path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Endpoint> exact = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> prefixes = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> data = new HashMap<>();
    private final Path dataDir;
    /** Signed-in sessions: sid to the account (an object of users.json). */
    public final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** Every request path seen, in order, for tests that check what the app asked. */
    public final java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** A loopback port that nothing listens on (see VodApi.pic). */
    public final int closedPort;

    public StandInServer(int port) throws IOException {
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = probe.getLocalPort();
        }
        dataDir = Paths.get(System.getProperty("israeltv.standin.data", "stubs/data"));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString().replace(".json", "");
                data.put(name, JsonParser.parseString(Files.readString(file)));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        registerAll();
        http.start();
    }

    /** Each area of the backend adds its endpoints here. */
    private void registerAll() {
        for (String domain : ServerConstants.domains) {
            on(URI.create(domain).getRawPath(), call -> domainInfo());
        }
        on("/media/", call -> new Media(call.rest("/media/"), mediaType(call.rest("/media/"))));
        AuthApi.register(this);
        ProfileApi.register(this);
        VodApi.register(this);
        LiveApi.register(this);
        AccountApi.register(this);
        FavoriteApi.register(this);
        RecordApi.register(this);
        SearchApi.register(this);
    }

    /** The host list the app's domain-info request reads: this server, also as the speed-test host. */
    private JsonObject domainInfo() {
        JsonObject info = new JsonObject();
        JsonArray api = new JsonArray();
        api.add(hostPort());
        info.add("api", api);
        JsonArray speed = new JsonArray();
        speed.add(hostPort());
        info.add("speedtest", speed);
        return info;
    }

    private static String mediaType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** Adds an endpoint: a path ending in '/' matches every path under it. */
    public void on(String path, Endpoint endpoint) {
        if (path.endsWith("/") && path.length() > 1) prefixes.put(path, endpoint);
        else exact.put(path, endpoint);
    }

    /** The parts of the backend that other parts use (e.g. the live part's schedules), by class. */
    private final Map<Class<?>, Object> parts = new ConcurrentHashMap<>();

    void add(Object part) {
        parts.put(part.getClass(), part);
    }

    <T> T part(Class<T> type) {
        return type.cast(parts.get(type));
    }

    public JsonElement data(String name) {
        return data.get(name);
    }

    public String hostPort() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** This server's base URL, ending in '/'. */
    public String base() {
        return "http://" + hostPort() + "/";
    }

    /** The address of a file under stubs/data/media as the app will fetch it. */
    public String media(String name) {
        return base() + "media/" + name;
    }

    /** The account of a signed-in session, or null. */
    public JsonObject user(Call call) {
        String sid = call.param("sid");
        return sid == null ? null : sessions.get(sid);
    }

    /** Opens a session for the account and returns its sid. */
    public String signIn(JsonObject account) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, account);
        return sid;
    }

    public static JsonObject error(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", code);
        return answer;
    }

    /** Whether the account's subscription has run out. */
    static boolean expired(JsonObject account) {
        return account.get("expires_days").getAsInt() < 0;
    }

    /**
     * Why a signed-in account gets no stream, or null when it may watch: 999 its subscription has
     * run out, 997 it is blocked (status 100), 998 it is frozen (status 10).
     */
    static JsonObject refused(JsonObject account) {
        int status = account.get("status").getAsInt();
        return expired(account) ? error("999") : status == 100 ? error("997") : status == 10 ? error("998") : null;
    }

    /** {"errorcode": "99"}: what the app reads as "this session (or QR code) is no longer valid". */
    public static JsonObject sessionEnded() {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorcode", "99");
        return answer;
    }

    /** {key: value}, as the backend wraps what it answers ("result", "results", ...). */
    public static JsonObject wrap(String key, JsonElement value) {
        JsonObject wrapped = new JsonObject();
        wrapped.add(key, value);
        return wrapped;
    }

    /** Those members of a data-file object, as strings ("" where it has none). */
    public static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) to.addProperty(key, str(from, key));
        return to;
    }

    public static String str(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsString() : "";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Call call = new Call(exchange);
            requests.add(call.path);
            Endpoint endpoint = exact.get(call.path);
            if (endpoint == null) {
                String best = null;
                for (String prefix : prefixes.keySet()) {
                    if (call.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
                }
                endpoint = best == null ? null : prefixes.get(best);
            }
            Object answer = endpoint == null ? null : endpoint.answer(call);
            if (answer == null) {
                status = 404;
                body = "{\"error\":\"404\"}".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof Media && ((Media) answer).bytes != null) {
                body = ((Media) answer).bytes;
                type = ((Media) answer).type;
            } else if (answer instanceof Media) {
                Media media = (Media) answer;
                Path file = dataDir.resolve("media").resolve(media.name).normalize();
                if (!file.startsWith(dataDir.resolve("media")) || !Files.isRegularFile(file)) {
                    status = 404;
                    body = new byte[0];
                } else {
                    body = Files.readAllBytes(file);
                    type = media.type;
                }
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
