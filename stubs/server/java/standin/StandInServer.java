// Stand-in for the app's backend, its update host and Qiniu's upload service, for tests and local
// runs: one HTTP server on 127.0.0.1 (JDK HttpServer + Gson). Routes:
//   /app/...                          the backend (see Backend), JSON with "code" at the top level
//   GET  /agency/v1/checkversion      the latest app version, a bare JSON object
//   GET  /download/<name>             the update package (deterministic bytes)
//   POST /                            Qiniu form upload (see Qiniu)
//   GET  /files/<key>                 uploaded files
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    private static final int PACKAGE_SIZE = 64 * 1024;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Backend backend;
    private final String packageName;
    private final byte[] packageBytes;

    private StandInServer(HttpServer http, Backend backend) {
        this.http = http;
        this.backend = backend;
        String version = backend.version().get("version").getAsString();
        this.packageName = "update-" + version + ".apk";
        this.packageBytes = packageBytes(version);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) throws IOException {
        Backend backend = new Backend(Backend.loadSeed());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer server = new StandInServer(http, backend);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to that phone, or null. */
    public String sentCode(String phone) {
        return backend.sentCode(phone);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String host = "127.0.0.1:" + server.port();
        System.out.println("Stand-in server listening on http://" + host);
        System.out.println("Point the app at it with these JVM system properties:");
        System.out.println("  -Dtspa.webroot=http://" + host + "/app");
        System.out.println("  -Dtspa.updateroot=http://" + host);
        System.out.println("  -Dtspa.qiniu.uphost=" + host);
        System.out.println("SMS codes are printed here as [sms] <phone> -> <code>.");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/app/")) {
                JsonObject reply = backend.handle(method, path.substring("/app/".length()),
                        query(ex.getRequestURI().getRawQuery()), new String(body, StandardCharsets.UTF_8), base);
                if (reply == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", json(reply));
                }
            } else if (method.equals("GET") && path.equals("/agency/v1/checkversion")) {
                checkVersion(ex, base);
            } else if (method.equals("GET") && path.equals("/download/" + packageName)) {
                send(ex, 200, "application/vnd.android.package-archive", packageBytes);
            } else if (method.equals("POST") && path.equals("/")) {
                Qiniu.Result result = backend.qiniu().upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                ex.getResponseHeaders().add("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
                send(ex, result.status(), "application/json; charset=utf-8", json(result.body()));
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                String key = path.substring("/files/".length());
                byte[] data = backend.qiniu().file(key);
                if (data == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, contentType(key), data);
                }
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(Backend.error(500, String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    /** GET /agency/v1/checkversion?appId=..&secretKey=..: the version object with its download URL. */
    private void checkVersion(HttpExchange ex, String base) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (isBlank(q.get("appId")) || isBlank(q.get("secretKey"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "appId and secretKey are required");
            send(ex, 400, "application/json; charset=utf-8", json(error));
            return;
        }
        JsonObject version = backend.version();
        version.addProperty("downloadUrl", base + "/download/" + packageName);
        send(ex, 200, "application/json; charset=utf-8", json(version));
    }

    /** 64 KiB derived from the version: SHA-256 of "version:block" for each 32-byte block. */
    private static byte[] packageBytes(String version) {
        try {
            byte[] out = new byte[PACKAGE_SIZE];
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (int at = 0, block = 0; at < out.length; at += 32, block++) {
                byte[] d = sha.digest((version + ":" + block).getBytes(StandardCharsets.UTF_8));
                System.arraycopy(d, 0, out, at, Math.min(32, out.length - at));
            }
            return out;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query parameters, each name and value percent-decoded as UTF-8; empty pieces skipped. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (k.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private static byte[] json(JsonObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json; charset=utf-8", json(Backend.error(404, "no such path: "
                + ex.getRequestMethod() + " " + ex.getRequestURI().getPath())));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
