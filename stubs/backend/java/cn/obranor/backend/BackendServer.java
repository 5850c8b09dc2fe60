/*
 * Stands in for the app's backend server (which cannot be had): a small HTTP/HTTPS server on the JDK's
 * com.sun.net.httpserver with state in memory, loaded at start from backend-seed.json. Every reply is computed from
 * that state and the request, and writes change the state. It speaks the envelopes the app parses (ReturnJson
 * {"code":"000000","message":..,"returndata":{..}}, WxJson for the payment call) on 127.0.0.1:80 and :443. As a
 * file server it gives GET /static/... and /uploads/... from data/files (the images the seed names) and what the app
 * uploaded to an address it was handed.
 */
package cn.obranor.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json;charset=utf-8";
    private static final String SEED_RESOURCE = "/backend-seed.json";
    private static final Path SEED_FILE = Paths.get("stubs/backend/data/backend-seed.json");
    private static final Path FILES_DIR = Paths.get("stubs/backend/data/files").toAbsolutePath();

    private final BackendState state;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private ExecutorService executor;
    private final boolean verbose = Boolean.getBoolean("backend.verbose");

    public BackendServer(BackendState state) {
        this.state = state;
        Map<String, Endpoint> registry = new HashMap<>();
        // Endpoint groups: each adds "path" -> Endpoint (path after /v4/ or /v5/; prefix "v5/" for a v5-only one).
        AccountEndpoints.register(registry);
        SystemEndpoints.register(registry);
        FinanceEndpoints.register(registry);
        MachineEndpoints.register(registry);
        registry.forEach((path, e) -> endpoints.put(path.toLowerCase(Locale.ROOT), e));
    }

    /** Starts on 127.0.0.1:80 (http) and :443 (https) with a fresh copy of the seed data. */
    public static BackendServer start() {
        BackendState s = BackendState.fromResource(SEED_RESOURCE);
        return start(s != null ? s : BackendState.fromFile(SEED_FILE));
    }

    public static BackendServer start(BackendState state) {
        BackendServer server = new BackendServer(state);
        try {
            server.listen();
        } catch (IOException e) {
            server.stop();
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            server.stop();
            throw new IllegalStateException("backend stand-in: cannot set up https", e);
        }
        return server;
    }

    private void listen() throws IOException, GeneralSecurityException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        servers.add(HttpServer.create(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), Integer.getInteger("backend.httpPort", 80)), 50));
        Path keyStore = Paths.get(System.getProperty("backend.keystore", "target/tls/server.p12"));
        if (Files.exists(keyStore)) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), Integer.getInteger("backend.httpsPort", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
            servers.add(https);
        } else {
            System.err.println("[backend] no key store at " + keyStore.toAbsolutePath() + ": https is not served");
        }
        for (HttpServer s : servers) {
            s.createContext("/", this::handle);
            s.setExecutor(executor);
            s.start();
        }
    }

    private static SSLContext sslContext(Path keyStore) throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        if (executor != null) executor.shutdownNow();
    }

    public BackendState state() {
        return state;
    }

    /** The last SMS verification code the stand-in "sent" to this phone number (null if none). */
    public String lastSmsCode(String mobile) {
        synchronized (state) {
            return state.lastSmsCode(mobile);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getPath();
            String path = raw.toLowerCase(Locale.ROOT).replaceAll("/+", "/").replaceAll("^/|/$", "");
            String ns = "";
            if (path.startsWith("v4/") || path.startsWith("v5/")) {
                ns = path.substring(0, 3);
                path = path.substring(3);
            }
            if (ex.getRequestMethod().equals("GET") && (path.startsWith("static/") || path.startsWith("uploads/"))) {
                serveFile(ex, raw.replaceAll("/+", "/").replaceAll("^/", ""));
                return;
            }
            Map<String, String> p = params(ex);
            Endpoint e = endpoints.get(ns + path);
            if (e == null) e = endpoints.get(path);
            int status = 200;
            JsonObject reply;
            if (e == null) {
                status = 404;
                reply = Reply.fail("000404", "接口不存在");
                System.err.println("[backend] no endpoint for " + ex.getRequestMethod() + " " + raw + " " + p.keySet());
            } else {
                try {
                    synchronized (state) {
                        reply = e.handle(p, state);
                    }
                } catch (RuntimeException x) {
                    status = 500;
                    reply = Reply.fail("000500", "服务器内部错误");
                    System.err.println("[backend] " + raw + " failed for " + p);
                    x.printStackTrace();
                }
            }
            byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            if (verbose) System.out.println("[backend] " + ex.getRequestMethod() + " " + raw + " " + p + " -> " + GSON.toJson(reply));
            respond(ex, status, JSON, body);
        } finally {
            ex.close();
        }
    }

    /** An uploaded file at its address, else a file of data/files; 404 when there is neither. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] body;
        synchronized (state) {
            body = state.uploaded(path);
        }
        if (body == null) body = dataFile(path);
        if (body == null) {
            System.err.println("[backend] no file for GET /" + path);
            respond(ex, 404, JSON, GSON.toJson(Reply.fail("000404", "文件不存在")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        respond(ex, 200, ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : "application/octet-stream", body);
    }

    private static void respond(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] dataFile(String path) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/files/" + path)) {
            if (in != null) return in.readAllBytes();
        }
        Path f = FILES_DIR.resolve(path).normalize();
        return f.startsWith(FILES_DIR) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    /** Query and form-urlencoded body fields (the last value of a repeated name wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        parseForm(new String(body, StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // the payment call sends values without encoding
        }
    }

    /** Starts the stand-in alone: {@code [seed-file]} (default: the classpath seed, else stubs/backend/data). */
    public static void main(String[] args) throws InterruptedException {
        BackendState s = args.length > 0 ? BackendState.fromFile(Paths.get(args[0])) : null;
        if (s == null) s = BackendState.fromResource(SEED_RESOURCE);
        if (s == null) s = BackendState.fromFile(SEED_FILE);
        BackendServer server = start(s);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[backend] stand-in listening on 127.0.0.1 (http " + Integer.getInteger("backend.httpPort", 80)
                + (server.servers.size() > 1 ? ", https " + Integer.getInteger("backend.httpsPort", 443) : "") + "); Ctrl-C stops it");
        Thread.currentThread().join();
    }
}
