// Backend replacement (stands in for the app's server): a small HTTP server that answers the app's
// wap/v1/<method> posts from in-memory state seeded from seed.json. The app reaches it through the
// JVM's http.proxyHost/http.proxyPort, so every host name the app uses lands here, picture GETs too.
package backend;

import com.aliyun.mbaas.oss.storage.OSSFile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    /** A backend method: returns the reply's "data" (any object Gson can write, or null). */
    public interface Method {
        Object handle(Call call) throws ApiError;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final JsonObject seed;
    public final Users users = new Users();
    public final AccountApi accounts;
    public final ShopApi shop;
    /** What the server logged (SMS codes it "sent", among others), newest last. */
    public final List<String> log = new ArrayList<>();
    private final Map<String, Method> methods = new HashMap<>();
    private HttpServer http;

    public BackendServer() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        accounts = new AccountApi(this);
        shop = new ShopApi(this);
    }

    public void register(String method, Method handler) {
        methods.put(method, handler);
    }

    public synchronized void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    /** Starts on 127.0.0.1 at the port (0 takes a free one). */
    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** Answers one call in-process: the same path as an HTTP post. */
    public JsonObject call(String method, Map<String, String> form) {
        JsonObject reply = new JsonObject();
        Method handler = methods.get(method);
        Call call = new Call(this, method, form);
        try {
            if (handler == null) {
                throw new ApiError(99999, "未知接口 " + method);
            }
            JsonElement data = GSON.toJsonTree(handler.handle(call));
            reply.addProperty("code", 0);
            reply.addProperty("msg", call.msg);
            reply.add("data", data);
        } catch (ApiError e) {
            reply.addProperty("code", e.code);
            reply.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("code", 99998);
            reply.addProperty("msg", "服务器错误");
        }
        if (call.token != null) {
            reply.addProperty("token", call.token);
        }
        if (call.key != null) {
            reply.addProperty("key", call.key);
        }
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && !path.contains("/wap/v1/")) {
            picture(exchange, path);
            return;
        }
        String method = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(body);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query).forEach(form::putIfAbsent);
        }
        JsonObject reply = call(method, form);
        log(method + " " + form.getOrDefault("data", "") + " -> " + reply.get("code"));
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Answers a picture (the app posts its method calls; its GETs are image requests): under the OSS
     * url, the object that the OSS replacement stored; else the placeholder in pictures/ at the path
     * that the seed data names; else 404.
     */
    private void picture(HttpExchange exchange, String path) throws IOException {
        JsonObject oss = seed.getAsJsonObject("oss");
        String under = URI.create(oss.get("url").getAsString()).getPath() + "/";
        byte[] out;
        if (path.startsWith(under)) {
            File stored = new File(new File(OSSFile.root(), oss.get("bucket").getAsString()), path.substring(under.length()));
            out = stored.isFile() ? Files.readAllBytes(stored.toPath()) : null;
        } else {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/pictures" + path)) {
                out = in == null ? null : in.readAllBytes();
            }
        }
        log(path + " -> " + (out == null ? 404 : 200));
        if (out == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", out);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Runs on its own: java backend.BackendServer [port] (default 8089). */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend replacement on 127.0.0.1:" + server.port()
                + " (point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port()
                + " -Dbackend.plainHttp=true)");
    }
}
