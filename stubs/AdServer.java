/*
 * A plain stand-in for the ad service (http://ads.example/api/intercut/...), not that service: it
 * serves the ads list in stubs/ads.json, prints each stat it is sent, and serves a placeholder
 * picture (stubs/picture.png) and a stand-in APK payload. The library's URLs stay as they are: a
 * run points them here with the JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 * Start it from the project's root: java stubs/AdServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class AdServer {
    private static final int APK_SIZE = 1024 * 1024;
    private static final int APK_CHUNK = 64 * 1024;

    private final HttpServer server;
    /** each stat received, as "clicked ad_id=101 track_id=t101" */
    public final List<String> stats = Collections.synchronizedList(new ArrayList<String>());

    private AdServer(HttpServer server) {
        this.server = server;
    }

    public static AdServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AdServer stub = new AdServer(http);
        http.createContext("/", stub::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/intercut/intercut/get")) {
            send(exchange, "application/json", Files.readAllBytes(Paths.get("stubs", "ads.json")));
        } else if (path.matches("/api/intercut/stat/(clicked|actived|installed)")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String stat = path.substring(path.lastIndexOf('/') + 1)
                    + " ad_id=" + query.get("ad_id") + " track_id=" + query.get("track_id");
            System.out.println("stat " + stat);
            stats.add(stat);
            send(exchange, "application/json", "{\"state\":\"success\"}".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".png")) {
            send(exchange, "image/png", Files.readAllBytes(Paths.get("stubs", "picture.png")));
        } else if (path.endsWith(".apk")) {
            sendApk(exchange);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** a stand-in APK, sent in chunks with pauses so that a download's progress moves */
    private static void sendApk(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, APK_SIZE);
        try (OutputStream out = exchange.getResponseBody()) {
            // The chunk is never filled, so the body is 16 chunks of 64 KiB of zero bytes; a real
            // APK is a ZIP archive, and this payload only has the size of one.
            byte[] chunk = new byte[APK_CHUNK];
            for (int sent = 0; sent < APK_SIZE; sent += APK_CHUNK) {
                out.write(chunk);
                out.flush();
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer stub = start(Integer.parseInt(args[0]));
        System.out.println("stand-in ad server on 127.0.0.1:" + stub.port());
    }
}
