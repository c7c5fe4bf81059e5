package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubserver.routes.AllRoutes;

/**
 * Stand-in for the app's own backend (its API servers, file/CDN hosts, SMS and id servers, and the IM relay behind
 * the IM stand-in). A separate local program: it listens on a loopback address only (127.0.0.1, or -Dstub.ip), HTTP on 80 and 8080, HTTPS on 443, for
 * every placeholder host name (the build's hosts file maps them to 127.0.0.1).
 * Arguments: the build's stub dir (key store, uploads), the data file, the folder of shipped files, and optionally the
 * pid of the process that started it: the server ends when that process is gone.
 */
public final class BackendServer implements HttpHandler {

    /** A route outside the app's encrypted API (the id server, the report server): raw request in, raw text out. */
    public interface RawRoute {
        String handle(String method, String query, byte[] body) throws Exception;
    }

    private static final Map<String, RawRoute> RAW = new HashMap<String, RawRoute>();

    public static void raw(String path, RawRoute route) {
        RAW.put(path, route);
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[0]);
        Db.load(Paths.get(args[1]));
        FileStore.init(dir.resolve("uploads"), Paths.get(args[2]));
        AllRoutes.register();
        BackendServer handler = new BackendServer();
        InetAddress lo = InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1"));
        for (String port : System.getProperty("stub.http.ports", "80,8080").split(",")) {
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.parseInt(port)), 50);
            http.createContext("/", handler);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = System.getProperty("stub.keystore.password", "stubpass").toCharArray();
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.https.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.out.println("backend stand-in ready");
        if (args.length > 3) {
            final long parent = Long.parseLong(args[3]);
            while (ProcessHandle.of(parent).map(ProcessHandle::isAlive).orElse(false)) {
                Thread.sleep(1000);
            }
            System.exit(0);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/nim/")) {
                JsonObject req = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                sendText(ex, 200, ImRelay.handle(path.substring(5), req).toString());
                return;
            }
            if ("PUT".equals(method) && path.startsWith("/files/")) {
                FileStore.put(path.substring(7), body);
                JsonObject o = new JsonObject();
                o.addProperty("code", 200);
                o.addProperty("path", path.substring(6));
                o.addProperty("size", body.length);
                sendText(ex, 200, o.toString());
                return;
            }
            RawRoute raw = RAW.get(path);
            if (raw != null) {
                sendText(ex, 200, raw.handle(method, ex.getRequestURI().getRawQuery(), body));
                return;
            }
            String[] segs = path.replaceAll("^/+|/+$", "").split("/+");
            Api.Route route = segs.length >= 3 ? Api.find(segs[segs.length - 3], segs[segs.length - 2]) : null;
            if (route == null) {
                byte[] file = "GET".equals(method) ? FileStore.get(path) : null;
                if (file != null) {
                    send(ex, 200, FileStore.contentType(path), file);
                } else {
                    log(method, path, 404);
                    sendText(ex, 404, "no route " + path);
                }
                return;
            }
            Api.Req req = new Api.Req();
            req.method = method;
            req.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            req.path = path;
            req.id = segs[segs.length - 1];
            req.module = segs[segs.length - 3];
            req.action = segs[segs.length - 2];
            String param = formField(new String(body, StandardCharsets.UTF_8), "param");
            if (param != null && !param.isEmpty() && !"null".equals(param)) {
                req.body = JsonParser.parseString(Crypto.decrypt(param, req.id)).getAsJsonObject();
            }
            JsonObject answer;
            try {
                answer = route.handle(req);
            } catch (Api.ApiError e) {
                answer = new JsonObject();
                answer.addProperty("status", e.status);
                answer.addProperty("msg", e.getMessage());
            }
            log(method, path + " " + req.body, 200);
            sendText(ex, 200, Crypto.encrypt(answer.toString(), req.id));
        } catch (Exception e) {
            e.printStackTrace();
            log(method, path, 500);
            sendText(ex, 500, "server error: " + e);
        }
    }

    private static void log(String method, String what, int status) {
        System.out.println(status + " " + method + " " + what);
    }

    /** the URL-decoded value of one field of a form body, or null */
    public static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
