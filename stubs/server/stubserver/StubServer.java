/*
 * Stand-in test server replacing the app's backend and its image store: a small HTTP server on
 * the JDK's own com.sun.net.httpserver that dispatches every request to routes registered by the
 * endpoint groups (Api classes) listed in APIS below. All state lives in a State object.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** An endpoint group: registers its routes on the server. */
    public interface Api {
        void register(StubServer server);
    }

    /** Handles one matched request. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** The endpoint groups, in one place. Add a new group here. */
    static Api[] apis() {
        return new Api[] {new AccountApi(), new FamilyApi(), new HomeApi(), new SearchApi(), new OssApi(), new ChartApi(), new RecordApi(), new AppointApi()};
    }

    static {
        System.setProperty("java.awt.headless", "true");
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final State state;
    private final int requestedPort;
    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port) {
        this(port, new State());
    }

    public StubServer(int port, State state) {
        this.requestedPort = port;
        this.state = state;
        for (Api api : apis()) {
            api.register(this);
        }
    }

    /** Registers a handler for a method (or "*") and a regex over the path without its leading '/'. */
    public StubServer route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
        return this;
    }

    public synchronized StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
        log("listening on " + address());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String address() {
        return "127.0.0.1:" + port();
    }

    public static void log(String line) {
        System.out.println("[stub] " + line);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Stub server port: " + s.port());
    }

    // ---------------------------------------------------------------- dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        long started = System.currentTimeMillis();
        URI uri = ex.getRequestURI();
        String rawPath = uri.getRawPath().startsWith("/") ? uri.getRawPath().substring(1) : uri.getRawPath();
        String method = ex.getRequestMethod().toUpperCase();
        String index = ex.getRequestHeaders().getFirst("index");
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            reply = handle(method, rawPath, uri.getRawQuery(), ex.getRequestHeaders(), body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        Headers out = ex.getResponseHeaders();
        out.set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            putExactHeader(out, h.getKey(), h.getValue());
        }
        boolean noBody = reply.body.length == 0 || "HEAD".equals(method);
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            OutputStream os = ex.getResponseBody();
            os.write(reply.body);
            os.close();
        }
        ex.close();
        log(method + " /" + rawPath + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
                + (index == null || index.isEmpty() ? "" : " [index " + index + "]")
                + " -> " + reply.status + " (" + (System.currentTimeMillis() - started) + " ms)");
    }

    /** Routes one request; usable without a socket (tests may call it directly). */
    public Reply handle(String method, String rawPath, String rawQuery, Headers headers, byte[] body) throws Exception {
        String index = headers.getFirst("index");
        State.User user = null;
        if (index != null && !index.trim().isEmpty()) {
            user = state.userByIndex(index.trim());
            if (user == null) {
                return Reply.error(401, "unknown user " + index);
            }
        }
        boolean pathMatched = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(rawPath);
            if (!m.matches()) {
                continue;
            }
            pathMatched = true;
            if (!r.method.equals("*") && !r.method.equals(method)) {
                continue;
            }
            String[] groups = new String[m.groupCount()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = m.group(i + 1) == null ? null : decode(m.group(i + 1));
            }
            Call call = new Call(method, decode(rawPath), groups, headers, parseQuery(rawQuery), body, user);
            synchronized (state) {
                return r.handler.handle(call);
            }
        }
        return pathMatched ? Reply.error(405, "method not allowed") : Reply.error(404, "no route for /" + rawPath);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method.toUpperCase();
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    // ---------------------------------------------------------------- Call and Reply

    /** One request as a handler sees it. */
    public static final class Call {
        public final String method;
        /** Decoded path without the leading '/'. */
        public final String path;
        /** Decoded regex groups: groups[0] is group 1. */
        public final String[] groups;
        public final Headers headers;
        public final Map<String, String> query;
        public final byte[] raw;
        public final String text;
        /** The body parsed as JSON, or null when it is empty or not JSON. */
        public final JsonElement json;
        /** The user named by the index header, or null for an anonymous request. */
        public final State.User user;

        Call(String method, String path, String[] groups, Headers headers, Map<String, String> query,
                byte[] raw, State.User user) {
            this.method = method;
            this.path = path;
            this.groups = groups;
            this.headers = headers;
            this.query = query;
            this.raw = raw;
            this.text = new String(raw, StandardCharsets.UTF_8);
            this.json = parseJson(text);
            this.user = user;
        }

        public String group(int i) {
            return groups[i - 1];
        }

        public int intGroup(int i) {
            return Integer.parseInt(groups[i - 1]);
        }

        /** "http://host:port" as the client addressed this server. */
        public String base() {
            String host = headers.getFirst("Host");
            return "http://" + (host == null ? "127.0.0.1" : host);
        }

        /** The body as a JSON object (empty when it is not one). */
        public JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        public String str(String key) {
            return str(obj(), key);
        }

        public Integer num(String key) {
            return num(obj(), key);
        }

        public static String str(JsonObject o, String key) {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** An integer from a JSON number or a numeric string; null when absent or not a number. */
        public static Integer num(JsonObject o, String key) {
            String s = str(o, key);
            if (s == null) {
                return null;
            }
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /** What a handler answers: status, body, content type and extra headers. */
    public static final class Reply {
        public final int status;
        public final byte[] body;
        public final String contentType;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Reply json(Object value) {
            return json(200, value);
        }

        public static Reply json(int status, Object value) {
            String text = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
            return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", message);
            return json(status, o);
        }

        public static Reply bytes(int status, byte[] body, String contentType) {
            return new Reply(status, body, contentType);
        }

        /** Adds a response header, sent with exactly this name (see putExactHeader). */
        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- helpers

    public static JsonElement parseJson(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    public static JsonPrimitive prim(Object v) {
        return v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (rawQuery == null) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                q.put(k, v);
            }
        }
        return Collections.unmodifiableMap(q);
    }

    /*
     * The JDK's Headers class rewrites every name to "Firstupper" form, but the app reads one
     * reply header case-sensitively ("authencationCode", UserPresenter). Where the JVM lets us
     * reach Headers' backing map through sun.misc.Unsafe, the header is stored under its exact
     * name; otherwise it goes out in the normalised form.
     */
    private static Object unsafe;
    private static Method getObject;
    private static long headersMapOffset = -1;

    static {
        try {
            Class<?> c = Class.forName("sun.misc.Unsafe");
            Field f = c.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            unsafe = f.get(null);
            Method offset = c.getMethod("objectFieldOffset", Field.class);
            headersMapOffset = (Long) offset.invoke(unsafe, Headers.class.getDeclaredField("map"));
            getObject = c.getMethod("getObject", Object.class, long.class);
        } catch (Exception | LinkageError e) {
            headersMapOffset = -1;
        }
    }

    @SuppressWarnings("unchecked")
    static void putExactHeader(Headers headers, String name, String value) {
        if (headersMapOffset >= 0) {
            try {
                Map<String, List<String>> map = (Map<String, List<String>>) getObject.invoke(unsafe, headers, headersMapOffset);
                List<String> values = new ArrayList<String>();
                values.add(value);
                map.put(name, values);
                return;
            } catch (Exception e) {
                headersMapOffset = -1;
            }
        }
        headers.set(name, value);
    }
}
