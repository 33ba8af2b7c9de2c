/*
 * Stand-in for the app's backend, which is not available: a small in-memory HTTP server written
 * from the app's callers (http/CheFuApi.java and http/callback). It speaks the app's wire format:
 * "r", "data" and "sign" in the query string or a urlencoded form body, "sign" is
 * MD5(data + r + keys[r]) upper-cased, "data" is DesUtil's encoding of one JSON object, and every
 * answer is {"code","msg","data"} with "data" encoded the same way.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.dortafen.util.MD5Util;
import com.synoto.chefu.http.DesUtil;
import com.synoto.chefu.http.HttpBaseConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static BackendServer running;

    private HttpServer http;
    private final Executor executor = Executors.newFixedThreadPool(4);
    private final Map<String, Endpoint> routes = new HashMap<>();
    public final Db db;
    private final int port;

    /** One API call: answers the data to send, or throws Fail for code 0 and a message. */
    public interface Endpoint {
        Object handle(Req req) throws Fail;
    }

    private BackendServer(int port) throws IOException {
        this.port = port;
        db = new Db(this);
        AccountApi.register(this);
        HomeApi.register(this);
        StoreApi.register(this);
        MallApi.register(this);
        OrderApi.register(this);
        MineApi.register(this);
    }

    /**
     * Starts a server on port, or returns the one already running in this process; after stop()
     * the same server, with its data, listens again.
     */
    public static synchronized BackendServer start(int port) throws IOException {
        if (running == null) {
            running = new BackendServer(port);
        }
        if (running.http == null) {
            running.listen();
        }
        return running;
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        log("backend listening on 127.0.0.1:" + port);
    }

    /** Frees the port; the data stays for the next start(). */
    public static synchronized void stop() {
        if (running != null && running.http != null) {
            running.http.stop(0);
            running.http = null;
        }
    }

    /** The server on the port named by the chefu.domain setting (the app's HttpBaseConfig.DOMAIN). */
    public static BackendServer startForApp() throws IOException {
        return start(URI.create(HttpBaseConfig.DOMAIN).getPort());
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    static void log(String text) {
        System.out.println("[backend] " + text);
    }

    /** The base of the URLs the server hands out for images. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    void route(String path, Endpoint endpoint) {
        routes.put(path.toLowerCase(Locale.ROOT), endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            byte[] image = db.image(path.substring("/img/".length()));
            send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/png");
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        Endpoint endpoint = routes.get(path.toLowerCase(Locale.ROOT));
        if (endpoint == null) {
            send(exchange, 404, ("no such api: " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        JsonObject answer = new JsonObject();
        Object data = null;
        try {
            Req req = new Req(this, parseData(params));
            synchronized (db) {
                data = endpoint.handle(req);
            }
            answer.addProperty("code", data instanceof Result ? ((Result) data).code : 1);
            answer.addProperty("msg", data instanceof Result ? ((Result) data).msg : "成功");
            if (data instanceof Result) {
                data = ((Result) data).data;
            }
        } catch (Fail fail) {
            answer.addProperty("code", 0);
            answer.addProperty("msg", fail.getMessage());
            data = fail.data;
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("code", 0);
            answer.addProperty("msg", "服务器错误");
        }
        JsonElement json = data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data);
        try {
            answer.addProperty("data", data instanceof RawText ? ((RawText) data).text : DesUtil.encrypt(GSON.toJson(json)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** Checks the sign and decodes "data"; a bad sign or undecodable data fails. */
    private JsonObject parseData(Map<String, String> params) throws Fail {
        String data = params.get("data");
        String sign = params.get("sign");
        int r;
        try {
            r = Integer.parseInt(params.get("r"));
        } catch (NumberFormatException e) {
            throw new Fail("参数错误");
        }
        if (data == null || sign == null || r < 0 || r >= HttpBaseConfig.keys.length
                || !sign.equals(MD5Util.MD5(data + r + HttpBaseConfig.keys[r]).toUpperCase(Locale.ROOT))) {
            throw new Fail("签名错误");
        }
        try {
            return JsonParser.parseString(DesUtil.decrypt(data)).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail("数据错误");
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException ignored) {
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** An answer with another code than 1, and/or a message of its own. */
    public static class Result {
        final int code;
        final String msg;
        final Object data;

        public Result(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** Data sent as it is, not encoded (LoginListener hands 301's data on raw). */
    public static class RawText {
        final String text;

        public RawText(String text) {
            this.text = text;
        }
    }

    /** A refused call: code 0 with its message. */
    public static class Fail extends Exception {
        final Object data;

        public Fail(String msg) {
            this(msg, null);
        }

        public Fail(String msg, Object data) {
            super(msg);
            this.data = data;
        }
    }
}
