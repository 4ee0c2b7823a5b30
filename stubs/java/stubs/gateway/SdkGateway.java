package stubs.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the SDK gateway (the security SDK's server). Not the real service: a small HTTP server on
 * loopback that speaks the calls the SDK makes, answers them from what it receives and from the data it is
 * given (API key, policy, threat factors per app hash, device configuration), and records every request so
 * that tests can check what the SDK sent.
 * <ul>
 * <li>{@code /prod/config}, {@code /prod/policy}, {@code /prod/threat-factor}, {@code /prod/fast-analyze?hash=},
 * {@code /prod/app-list}, {@code /prod/server-detected-attributes} (ServerApiInvoker): refused with 403 {@code {"message":"Invalid_API_key"}} unless the {@code x-api-key}
 * header is the key the gateway was started with;</li>
 * <li>{@code /device-registration/v1/...} (VPNSettings' URLs: retry-queue messages, threat factors, log
 * upload): accepted and acknowledged with the number of items received.</li>
 * </ul>
 * The SDK finds it through its gateway setting, {@code gateway_url} in the shared preferences {@code com.lacoon}
 * ({@link #baseUrl()}); VPNSettings' {@code http} and {@code uploadServer} ({@link #scheme()}, {@link #host()})
 * point the other calls at it. Start from the command line with
 * {@code java -cp <test class path> stubs.gateway.SdkGateway --port 8470 --api-key KEY [--policy FILE]
 * [--threat-factors FILE] [--config FILE]} (threat factors: a JSON object from app hash to its details).
 */
public final class SdkGateway {
    public static final String INVALID_KEY = "{\"message\":\"Invalid_API_key\"}";

    private final HttpServer server;
    private final String apiKey;
    private final Gson gson = new Gson();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonElement> threatFactors = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile JsonElement policy;
    /** The device configuration handed out until a test or the command line sets other values: day-long cycles. */
    private volatile JsonObject configuration = JsonParser.parseString("{\"get_dynamic_configuration_interval\":86400000,"
            + "\"send_device_info_interval\":3600000,\"mitm_schedule_interval\":3600000,\"bulk_mode_interval\":600000,"
            + "\"bulk_count_threshold\":5,\"bulk_time_threshold\":60000}").getAsJsonObject();
    private volatile JsonElement serverAttributes = new JsonArray();
    private volatile int failure;

    /** One request as received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;
        public final int status;

        Request(String method, String path, String query, Map<String, String> headers, byte[] body, int status) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.status = status;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " -> " + status;
        }
    }

    private SdkGateway(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "sdk-gateway");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts a gateway on a free loopback port that accepts only {@code apiKey}. */
    public static SdkGateway start(String apiKey) throws IOException {
        return start(0, apiKey);
    }

    public static SdkGateway start(int port, String apiKey) throws IOException {
        return new SdkGateway(port, apiKey);
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public String scheme() {
        return "http";
    }

    /** host:port, the value of the gateway setting. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return scheme() + "://" + host();
    }

    /** The policy handed out by {@code /prod/policy}, as JSON. */
    public SdkGateway setPolicy(String policyJson) {
        policy = policyJson == null ? null : JsonParser.parseString(policyJson);
        return this;
    }

    /** The threat-factor details the gateway holds for one app hash, as JSON. */
    public SdkGateway putThreatFactors(String appHash, String detailsJson) {
        threatFactors.put(appHash, JsonParser.parseString(detailsJson));
        return this;
    }

    /** Answers every call with this HTTP status (a gateway that is down or times out); 0 for normal answers. */
    public SdkGateway failWith(int status) {
        failure = status;
        return this;
    }

    /** The attributes {@code /prod/server-detected-attributes} reports for the device, a JSON array. */
    public SdkGateway setServerAttributes(String attributesJson) {
        serverAttributes = JsonParser.parseString(attributesJson);
        return this;
    }

    /** Fields of the device configuration that {@code /prod/config} hands out (merged into what it holds). */
    public SdkGateway setConfiguration(String configurationJson) {
        JsonObject merged = configuration.deepCopy();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(configurationJson).getAsJsonObject().entrySet()) {
            merged.add(e.getKey(), e.getValue());
        }
        configuration = merged;
        return this;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests whose path ends with {@code pathEnd}, in the order received. */
    public List<Request> requestsTo(String pathEnd) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path.endsWith(pathEnd)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Waits up to {@code timeoutMs} for a request whose path ends with {@code pathEnd}; null if none came. */
    public Request await(String pathEnd, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        do {
            List<Request> found = requestsTo(pathEnd);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(20);
        } while (System.nanoTime() < end);
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
        }
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        String reply;
        try {
            if (failure != 0) {
                status = failure;
                reply = "{\"message\":\"Gateway_failure\"}";
            } else if (path.startsWith("/prod/") && !apiKey.equals(headers.get("x-api-key"))) {
                status = 403;
                reply = INVALID_KEY;
            } else {
                String[] answer = answer(path, query, new String(body, StandardCharsets.UTF_8));
                status = Integer.parseInt(answer[0]);
                reply = answer[1];
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = "{\"message\":" + gson.toJson(String.valueOf(e.getMessage())) + "}";
        }
        requests.add(new Request(exchange.getRequestMethod(), path, query, headers, body, status));
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** {status, body} for one call. */
    private String[] answer(String path, String query, String body) {
        String api = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/prod/")) {
            switch (api) {
                case "config":
                    return ok(configuration.toString());
                case "policy":
                    return policy == null ? new String[]{"404", "{\"message\":\"No_policy\"}"} : ok(policy.toString());
                case "threat-factor":
                    return ok(knownDetails(JsonParser.parseString(body).getAsJsonArray()).toString());
                case "app-list":
                    return ok(knownDetails(mentionedHashes(body)).toString());
                case "server-detected-attributes":
                    return ok(serverAttributes.toString());
                case "fast-analyze":
                    return ok(details(queryValue(query, "hash")).toString());
                default:
                    return new String[]{"404", "{\"message\":\"Unknown_api\"}"};
            }
        }
        if (path.endsWith("/sync_threat_factors") || path.endsWith("/get_url_threat_factors")) {
            return ok(knownDetails(mentionedHashes(body)).toString());
        }
        // every other call (retry-queue messages, properties, attributes, logs): acknowledge what came
        JsonObject ack = new JsonObject();
        ack.addProperty("received", count(body));
        return ok(ack.toString());
    }

    private static String[] ok(String body) {
        return new String[]{"200", body};
    }

    /** The details held for each hash of the list, in its order; hashes the gateway doesn't know are left out. */
    private JsonArray knownDetails(JsonArray hashes) {
        JsonArray found = new JsonArray();
        for (JsonElement h : hashes) {
            JsonElement details = threatFactors.get(h.getAsString());
            if (details != null) {
                found.add(details);
            }
        }
        return found;
    }

    /** The details held for the hash; an app the gateway knows nothing against has no threat factors. */
    private JsonElement details(String hash) {
        JsonElement details = threatFactors.get(hash);
        if (details != null) {
            return details;
        }
        JsonObject clean = new JsonObject();
        clean.addProperty("hash", hash);
        clean.add("threatFactors", new JsonArray());
        return clean;
    }

    private JsonArray mentionedHashes(String body) {
        JsonArray hashes = new JsonArray();
        synchronized (threatFactors) {
            for (String hash : threatFactors.keySet()) {
                if (body.contains(hash)) {
                    hashes.add(hash);
                }
            }
        }
        return hashes;
    }

    /** Items of a JSON array body, 1 for any other non-empty body, 0 for none. */
    private static int count(String body) {
        if (body.trim().isEmpty()) {
            return 0;
        }
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonArray() ? json.getAsJsonArray().size() : 1;
        } catch (RuntimeException notJson) {
            return 1;
        }
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new TreeMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        SdkGateway gateway = start(Integer.parseInt(opts.getOrDefault("--port", "8470")),
                opts.getOrDefault("--api-key", "YOUR_GALLARIX_API_KEY"));
        if (opts.containsKey("--policy")) {
            gateway.setPolicyFrom(opts.get("--policy"));
        }
        if (opts.containsKey("--config")) {
            gateway.setConfiguration(read(opts.get("--config")));
        }
        if (opts.containsKey("--threat-factors")) {
            gateway.putThreatFactorsFrom(opts.get("--threat-factors"));
        }
        System.out.println("SDK gateway stand-in on " + gateway.baseUrl());
        Thread.currentThread().join();
    }

    /** The policy file (as {@code --policy} reads it). */
    public SdkGateway setPolicyFrom(String policyFile) throws IOException {
        return setPolicy(read(policyFile));
    }

    /** The threat-factor file (as {@code --threat-factors} reads it): a JSON object from app hash to its details. */
    public SdkGateway putThreatFactorsFrom(String threatFactorsFile) throws IOException {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(read(threatFactorsFile)).getAsJsonObject().entrySet()) {
            putThreatFactors(e.getKey(), e.getValue().toString());
        }
        return this;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
