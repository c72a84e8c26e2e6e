/*
 * A stand-in for the vote app's REST server, which can't be had.
 * It keeps all data in memory and is built only on the JDK's HttpServer and Gson.
 *
 *   POST /api/NAME                      the app's calls (see Store)
 *   GET  /uploads/polls/FILE            a stored poll image
 *   GET  /uploads/users/FILE            a user picture (each user gets one at sign-up)
 *   POST /share/uploadpoll.php?id=KEY   stores the file part "photo" under KEY
 *   GET  /share/opengraph.php?id=KEY&title=...  a tiny HTML page for sharing
 *   GET  /share/KEY.jpg                 the bytes stored under KEY
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    public static final String CLIENT_SERVICE = "frontend-client";
    public static final String AUTH_KEY = "simplerestapi";

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store = new Store();

    /** Binds the server; port 0 picks any free port. Call start() to serve. */
    public ApiServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api/", exchange -> guarded(exchange, this::handleApi));
        server.createContext("/uploads/", exchange -> guarded(exchange, this::handleUploads));
        server.createContext("/share/", exchange -> guarded(exchange, this::handleShare));
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = new ApiServer(port);
        server.start();
        System.out.println("Stub API server running at http://localhost:" + server.getPort() + "/");
    }

    // ---- handlers ----

    private void guarded(HttpExchange exchange, Handler handler) {
        try {
            handler.handle(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(exchange, 500, status(500, "Server error."));
            } catch (IOException | RuntimeException ignored) {
                // the answer may already have started
            }
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        if (!Store.CALLS.contains(name)) {
            sendJson(exchange, 404, status(404, "Unknown call: " + name));
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            sendJson(exchange, 405, status(405, "Method not allowed."));
            return;
        }
        Headers headers = exchange.getRequestHeaders();
        int caller = parseInt(headers.getFirst("User-Id"));
        boolean allowed = CLIENT_SERVICE.equals(headers.getFirst("Client-Service"))
                && AUTH_KEY.equals(headers.getFirst("Auth-Key"))
                && (name.equals("login") || store.isAuthorized(caller, headers.getFirst("Auth-Code")));
        if (!allowed) {
            sendJson(exchange, 401, status(401, "Unauthorized."));
            return;
        }
        sendJson(exchange, 200, store.call(name, Form.parse(exchange), caller));
    }

    private void handleUploads(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] data = null;
        if (exchange.getRequestMethod().equals("GET")) {
            if (path.startsWith("/uploads/polls/")) {
                data = store.pollImage(path.substring("/uploads/polls/".length()));
            } else if (path.startsWith("/uploads/users/")) {
                data = store.userImage(path.substring("/uploads/users/".length()));
            }
        }
        if (data == null) {
            sendNotFound(exchange);
        } else {
            send(exchange, 200, contentTypeOf(path), data);
        }
    }

    private void handleShare(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/share/uploadpoll.php") && method.equals("POST")) {
            Form form = Form.parse(exchange);
            String key = form.get("id");
            Form.FilePart photo = form.file("photo");
            JsonObject answer = new JsonObject();
            if (validKey(key) && photo != null && photo.data().length > 0) {
                store.putShareImage(key, photo.data());
                answer.addProperty("success", "1");
            } else {
                answer.addProperty("success", "0");
            }
            sendJson(exchange, 200, answer);
        } else if (path.equals("/share/opengraph.php") && method.equals("GET")) {
            Form form = Form.query(exchange);
            String key = form.get("id");
            String title = escapeHtml(form.get("title"));
            String image = "/share/" + escapeHtml(key) + ".jpg";
            String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                    + "<title>" + title + "</title>"
                    + "<meta property=\"og:title\" content=\"" + title + "\">"
                    + "<meta property=\"og:image\" content=\"" + image + "\">"
                    + "</head><body><h1>" + title + "</h1><img src=\"" + image + "\" alt=\"" + title + "\">"
                    + "</body></html>\n";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".jpg") && method.equals("GET")) {
            String key = path.substring("/share/".length(), path.length() - ".jpg".length());
            byte[] data = validKey(key) ? store.shareImage(key) : null;
            if (data == null) {
                sendNotFound(exchange);
            } else {
                send(exchange, 200, "image/jpeg", data);
            }
        } else {
            sendNotFound(exchange);
        }
    }

    // ---- helpers ----

    private static boolean validKey(String key) {
        return key != null && key.matches("[A-Za-z0-9_-]{1,100}");
    }

    private static int parseInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        o.addProperty("message", message);
        return o;
    }

    private static String contentTypeOf(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void sendNotFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
