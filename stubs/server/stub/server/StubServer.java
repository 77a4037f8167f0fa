// Stand-in: the app's backend, a small working replacement on loopback (HTTP and WebSocket),
// state in memory. Each part registers its endpoints in stub.server.<part>.Routes.register(StubServer).
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class StubServer {

    /** The parts whose stub.server.PART.Routes are registered, when they exist. */
    private static final String[] PARTS = {"core", "start", "im", "calls", "cinema", "rooms", "share", "account", "media"};

    public interface Handler {
        /** Returns the answer: a String is sent as it is, byte[] as a file, anything else as JSON. */
        Object handle(Request request) throws Exception;
    }

    public interface SocketHandler {
        default void onOpen(Conn conn) throws Exception {}
        void onMessage(Conn conn, String text) throws Exception;
        default void onClose(Conn conn) throws Exception {}
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public final byte[] body;
        private final Map<String, String> setCookies = new LinkedHashMap<>();
        int status = 200;
        String contentType;

        Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public long longParam(String name, long fallback) {
            try {
                return Long.parseLong(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public int intParam(String name, int fallback) {
            return (int) longParam(name, fallback);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String cookie(String name) {
            String all = header("Cookie");
            if (all == null) return null;
            for (String part : all.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }

        public void setCookie(String name, String value) {
            setCookies.put(name, value);
        }

        public void status(int code) {
            status = code;
        }

        public void contentType(String type) {
            contentType = type;
        }
    }

    /** One WebSocket connection; attributes hold what a part keeps per connection (the user, the room). */
    public static final class Conn {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Object> attributes = new ConcurrentHashMap<>();
        private final WebSocket socket;

        Conn(WebSocket socket, String resource) {
            this.socket = socket;
            int q = resource.indexOf('?');
            path = q < 0 ? resource : resource.substring(0, q);
            if (q >= 0) parseQuery(resource.substring(q + 1), params);
        }

        public void send(String text) {
            if (socket.isOpen()) socket.send(text);
        }

        public boolean isOpen() {
            return socket.isOpen();
        }

        public void close() {
            socket.close();
        }
    }

    private final HttpServer http;
    private final WebSocketServer ws;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, SocketHandler> sockets = new ConcurrentHashMap<>();
    private final Map<WebSocket, Conn> conns = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> beans = new ConcurrentHashMap<>();
    /** Counted down once the WebSocket side listens (its port is known then). */
    private final CountDownLatch wsStarted = new CountDownLatch(1);

    private StubServer(int httpPort, int wsPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", this::serve);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
                Conn conn = new Conn(socket, handshake.getResourceDescriptor());
                conns.put(socket, conn);
                SocketHandler h = socketHandler(conn.path);
                if (h == null) {
                    socket.close(1008, "no such path");
                    return;
                }
                safely(() -> h.onOpen(conn));
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                Conn conn = conns.remove(socket);
                SocketHandler h = conn == null ? null : socketHandler(conn.path);
                if (h != null) safely(() -> h.onClose(conn));
            }

            @Override
            public void onMessage(WebSocket socket, String message) {
                Conn conn = conns.get(socket);
                SocketHandler h = conn == null ? null : socketHandler(conn.path);
                if (h != null) safely(() -> h.onMessage(conn, message));
            }

            @Override
            public void onError(WebSocket socket, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                wsStarted.countDown();
            }
        };
        ws.setReuseAddr(true);
    }

    private interface Work {
        void run() throws Exception;
    }

    private static void safely(Work work) {
        try {
            work.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the server on free loopback ports and registers every part's routes. Both sides take the port the
     * system gives as they bind (a port found free and bound later may be taken in between by another server of
     * this machine, and the chat and room sockets were then refused while HTTP answered), and this returns once
     * both listen.
     */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer(0, 0);
        for (String part : PARTS) {
            try {
                Class.forName("stub.server." + part + ".Routes").getMethod("register", StubServer.class).invoke(null, server);
            } catch (ClassNotFoundException e) {
                // that part has no endpoints yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("routes of " + part, e);
            }
        }
        server.http.start();
        server.ws.start();
        try {
            server.wsStarted.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    /** The address of the HTTP side, the value of the setting lover.server. */
    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The address of the WebSocket side, the value of the setting lover.ws. */
    public String wsUrl() {
        return "ws://127.0.0.1:" + ws.getPort();
    }

    /** Points the app (SecurityUtils) at this server. */
    public StubServer useForApp() {
        System.setProperty("lover.server", httpUrl());
        System.setProperty("lover.ws", wsUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            ws.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Serves a path: an exact path ("/api/user/login", a leading slash optional) or a prefix ending in "*". */
    public void route(String path, Handler handler) {
        routes.put(path.startsWith("/") ? path : "/" + path, handler);
    }

    /** Serves WebSocket connections on a path (exact, or a prefix ending in "*"). */
    public void socket(String path, SocketHandler handler) {
        sockets.put(path.startsWith("/") ? path : "/" + path, handler);
    }

    /** The open connections of a socket path. */
    public List<Conn> connections(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return conns.values().stream().filter(c -> c.path.equals(p)).collect(java.util.stream.Collectors.toList());
    }

    /** One instance of a part's state class per server (made by its no-argument constructor). */
    @SuppressWarnings("unchecked")
    public <T> T state(Class<T> type) {
        return (T) beans.computeIfAbsent(type, k -> {
            try {
                java.lang.reflect.Constructor<?> c = k.getDeclaredConstructor();
                c.setAccessible(true);
                return c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The answer of a request that worked. */
    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        o.put("code", 0);
        o.put("msg", "ok");
        o.put("result", data == null ? new JSONObject() : data);
        return o;
    }

    /** The answer of a request that failed. */
    public static JSONObject fail(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    private static <T> T match(Map<String, T> table, String path) {
        T exact = table.get(path);
        if (exact != null) return exact;
        String best = null;
        for (String key : table.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : table.get(best);
    }

    private SocketHandler socketHandler(String path) {
        return match(sockets, path);
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Request req = new Request(ex.getRequestMethod(), path, ex.getRequestHeaders(), readAll(ex.getRequestBody()));
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            String contentType = String.valueOf(req.header("Content-Type"));
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(req.body, StandardCharsets.UTF_8), req.params);
            } else if (contentType.startsWith("application/json") && req.body.length > 0) {
                JSONObject json = JSON.parseObject(new String(req.body, StandardCharsets.UTF_8));
                for (Map.Entry<String, Object> e : json.entrySet()) {
                    req.params.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                }
            }
            Handler h = match(routes, path);
            Object result;
            if (h == null) {
                req.status(404);
                result = fail(404, "no such path: " + path);
            } else {
                result = h.handle(req);
            }
            status = req.status;
            for (Map.Entry<String, String> c : req.setCookies.entrySet()) {
                ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
            }
            if (result instanceof byte[]) {
                answer = (byte[]) result;
                type = req.contentType != null ? req.contentType : "application/octet-stream";
            } else if (result instanceof String) {
                answer = ((String) result).getBytes(StandardCharsets.UTF_8);
                type = req.contentType != null ? req.contentType : "text/plain; charset=utf-8";
            } else {
                answer = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = JSON.toJSONString(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Runs the server alone, for two start commands that share it: prints the two settings. */
    public static void main(String[] args) throws Exception {
        // the server's answers that name its own addresses (the chat domain and the like) read the settings too
        StubServer server = start().useForApp();
        System.out.println("-Dlover.server=" + server.httpUrl() + " -Dlover.ws=" + server.wsUrl());
        Thread.currentThread().join();
    }
}
