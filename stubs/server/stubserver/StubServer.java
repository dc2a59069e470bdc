/*
 * Stand-in for the app's backend server (not the real one), used by the tests and the README's run.
 * JDK only. Serves the files of a data folder under /app/ on 127.0.0.1: config, update (session
 * needed), version, login/logout with a session cookie, FCM registration, settings page, other
 * files, upload; a file "maintenance" in the data folder makes every answer 503. In text files
 * {{host}} becomes the request's Host, {{user}} the session's user and {{day:+N}} /
 * {{day:-N HH:mm}} a local date "yyyy-MM-dd HH:mm:ss" relative to today.
 *   java stubs/server/stubserver/StubServer.java <port> stubs/data
 *   tests: HttpServer s = StubServer.start(0, dataDir); ... s.getAddress().getPort(); s.stop(0);
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class StubServer implements HttpHandler {

    private static final Pattern DAY = Pattern.compile("\\{\\{day:([+-]?\\d+)(?: (\\d{1,2}):(\\d{2}))?\\}\\}");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9_.-]*");

    private final File dir;
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> user
    private final SecureRandom random = new SecureRandom();

    private StubServer(File dir) {
        this.dir = dir;
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new StubServer(dataDir));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            send(ex, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        if (new File(dir, "maintenance").exists()) {
            page(ex, 503, "Wartung", "Der Server wird gerade gewartet.");
            return;
        }
        String session = cookie(ex, "session");
        String user = session == null ? null : sessions.get(session);
        String name = path.startsWith("/app/") ? path.substring(5) : "";
        switch (name) {
            case "update.plist":
                if (user == null) page(ex, 401, "Fehler", "Nicht angemeldet.");
                else serveFile(ex, name, user);
                return;
            case "version":
                if (user == null) {
                    page(ex, 401, "Fehler", "Nicht angemeldet.");
                    return;
                }
                if ("1".equals(params(ex.getRequestURI().getRawQuery()).get("renew")))
                    ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                serveFile(ex, "version.txt", user);
                return;
            case "login":
                if (post) login(ex);
                else serveFile(ex, "login.html", user);
                return;
            case "logout":
                if (session != null) sessions.remove(session);
                ex.getResponseHeaders().add("Set-Cookie", "session=; Path=/; Max-Age=0");
                page(ex, 200, "OK", user == null ? "Keine Sitzung." : "Abgemeldet.");
                return;
            case "fcm":
                if (!post) page(ex, 405, "Fehler", "POST erwartet.");
                else if (user == null) page(ex, 401, "Fehler", "Nicht angemeldet.");
                else fcm(ex);
                return;
            case "settings":
                serveFile(ex, "settings.html", user);
                return;
            case "upload":
                if (!post) {
                    page(ex, 405, "Fehler", "POST erwartet.");
                    return;
                }
                byte[] body = ex.getRequestBody().readAllBytes();
                Path uploads = new File(dir, "uploads").toPath();
                Files.createDirectories(uploads);
                Files.write(Files.createTempFile(uploads, "upload-", ".bin"), body);
                send(ex, 200, "text/plain", ("received " + body.length + " bytes").getBytes(StandardCharsets.UTF_8));
                return;
            default:
                if (FILE_NAME.matcher(name).matches() && !name.equals("users.txt") && !name.equals("fcm-tokens.txt"))
                    serveFile(ex, name, user);
                else
                    page(ex, 404, "Fehler", "Nicht gefunden: " + path);
        }
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = form.get("user");
        String password = form.get("password");
        for (String line : Files.readAllLines(new File(dir, "users.txt").toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (user != null && colon > 0 && line.substring(0, colon).trim().equals(user)
                    && line.substring(colon + 1).trim().equals(password)) {
                byte[] id = new byte[16];
                random.nextBytes(id);
                String session = Base64.getUrlEncoder().withoutPadding().encodeToString(id);
                sessions.put(session, user);
                ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                page(ex, 200, "OK", "Angemeldet als " + user + ".");
                return;
            }
        }
        page(ex, 403, "Fehler", "Benutzername oder Passwort falsch.");
    }

    private synchronized void fcm(HttpExchange ex) throws IOException {
        Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String token = null;
        try {
            String registration = form.get("registration");
            if ("1".equals(form.get("fcm")) && registration != null)
                token = new String(Base64.getUrlDecoder().decode(registration), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            token = null;
        }
        if (token == null || token.isEmpty() || token.contains("\n")) {
            page(ex, 400, "Fehler", "Ungültiges Token.");
            return;
        }
        Path file = new File(dir, "fcm-tokens.txt").toPath();
        List<String> tokens = file.toFile().exists() ? new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8)) : new ArrayList<>();
        boolean unregister = "1".equals(form.get("unregister"));
        tokens.remove(token);
        if (!unregister) tokens.add(token);
        Files.write(file, tokens, StandardCharsets.UTF_8);
        page(ex, 200, "OK", unregister ? "Abgemeldet." : "Registriert.");
    }

    private void serveFile(HttpExchange ex, String name, String user) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile()) {
            page(ex, 404, "Fehler", "Nicht gefunden: " + name);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = name.endsWith(".plist") || name.endsWith(".xml") ? "text/xml"
                : name.endsWith(".html") ? "text/html" : name.endsWith(".png") ? "image/png" : "text/plain";
        if (type.startsWith("text/"))
            data = fill(ex, new String(data, StandardCharsets.UTF_8), user).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, type, data);
    }

    /** Replaces {{host}}, {{user}} and {{day:±N[ HH:mm]}} at serve time. */
    private static String fill(HttpExchange ex, String text, String user) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        text = text.replace("{{host}}", host).replace("{{user}}", user == null ? "nicht angemeldet" : user);
        Matcher m = DAY.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            LocalDate day = LocalDate.now().plusDays(Long.parseLong(m.group(1)));
            String date = (m.group(2) == null ? day.atStartOfDay()
                    : day.atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))).format(DATE_FORMAT);
            m.appendReplacement(out, date);
        }
        return m.appendTail(out).toString();
    }

    private static void page(HttpExchange ex, int code, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>"
                + text + "</p></body></html>";
        send(ex, code, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends with a fixed Content-Length; data answers are gzipped (as application/x-gzip) when the request accepts gzip. */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (code == 200 && accept != null && accept.contains("gzip") && (type.equals("text/xml") || type.equals("text/plain"))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(body);
            }
            body = bytes.toByteArray();
            type = "application/x-gzip";
        } else if (type.startsWith("text/")) {
            type += "; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
            }
        return null;
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0)
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // a malformed %-escape leaves the pair out
            }
        }
        return map;
    }
}
