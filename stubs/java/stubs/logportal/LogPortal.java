package stubs.logportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the URL-reputation log portal (ServerLogger's log and crash-dump upload) and for the
 * connectivity-check host (HttpUtils). Not the real services: a small HTTP server on loopback.
 * <ul>
 * <li>{@code POST /api/upload_logs}: takes the multipart part {@code zipFile}, keeps it (and writes it
 * to the folder given, if any) and answers 200; a body without that part gets 400;</li>
 * <li>{@code GET /generate_204}: 204, or, while {@link #setCaptivePortal} is on, a 200 login page as
 * a captive portal answers.</li>
 * </ul>
 * The SDK finds it through the system properties {@code velrino.urlr.logPortalUrl} ({@link #uploadUrl()})
 * and {@code velrino.urlr.connectivityCheckUrl} ({@link #checkUrl()}). Command line:
 * {@code java -cp <class path> stubs.logportal.LogPortal --port 8471 [--dir FOLDER]}.
 */
public final class LogPortal {
    private static final Pattern PART = Pattern.compile(
            "name=\"zipFile\"; filename=\"([^\"]*)\"\r\n(?:[^\r\n]+\r\n)*\r\n", Pattern.CASE_INSENSITIVE);

    private final HttpServer server;
    private final File dir;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean captivePortal;

    /** One uploaded file as received. */
    public static final class Upload {
        public final String fileName;
        public final byte[] content;

        Upload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    private LogPortal(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/upload_logs", this::upload);
        server.createContext("/generate_204", this::check);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "log-portal");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts on a free loopback port; uploads are kept in memory only. */
    public static LogPortal start() throws IOException {
        return new LogPortal(0, null);
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public String uploadUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/upload_logs";
    }

    public String checkUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/generate_204";
    }

    public void setCaptivePortal(boolean on) {
        captivePortal = on;
    }

    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /** Waits up to timeoutMs for the count of uploads to reach n; returns the uploads then held. */
    public List<Upload> await(int n, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (uploads.size() < n && System.nanoTime() < end) Thread.sleep(20);
        return uploads();
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        // ISO-8859-1 keeps one char per byte, so text offsets are byte offsets
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher m = PART.matcher(text);
        int end = -1;
        if (b >= 0 && m.find()) end = text.indexOf("\r\n--" + contentType.substring(b + 9), m.end());
        if (end < 0) {
            reply(exchange, 400, "no zipFile part");
            return;
        }
        byte[] content = new byte[end - m.end()];
        System.arraycopy(body, m.end(), content, 0, content.length);
        String name = new File(m.group(1)).getName();
        if (dir != null) Files.write(new File(dir, name).toPath(), content);
        uploads.add(new Upload(name, content));
        reply(exchange, 200, "OK");
    }

    private void check(HttpExchange exchange) throws IOException {
        if (captivePortal) {
            reply(exchange, 200, "<html><body>Sign in to the network</body></html>");
        } else {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = 8471;
        File dir = new File(".");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--dir")) dir = new File(args[i + 1]);
        }
        LogPortal portal = new LogPortal(port, dir);
        System.out.println("log portal: " + portal.uploadUrl() + ", check: " + portal.checkUrl());
    }
}
