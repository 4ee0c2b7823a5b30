package stubs.licence;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * STAND-IN for the app's activation and licence server and its URL-check server (ServerApi's and
 * ActivationManager's /v1/... calls over CiderServer). Not the real service: a small HTTP server on loopback.
 * As a licence server it always refuses: /v1/checkLicenseKey answers {"result":false}; activation, licence
 * update, purchase sign-up and carrier tokens answer 403 {"result":false,"errorCode":3}; it offers no trial
 * (0 hours). For the rest it answers from what it is sent and what it holds: it issues tokens
 * (/v1/generateToken) and asks for one on the calls that carry it, answers the client details, stored
 * settings, certificate whitelist, Wi-Fi ranks and URL verdicts it is given, and keeps the FCM tokens and
 * Wi-Fi data it receives. Every request is recorded. The app finds it through CiderServer's settings
 * (system properties cider.api.url and cider.urlcheck.url), which {@link #start()} sets.
 */
public final class LicenceServer {
    public static final String API_URL_SETTING = "cider.api.url";
    public static final String URL_CHECK_URL_SETTING = "cider.urlcheck.url";

    private final HttpServer server;
    private final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, JsonObject> clientDetails = new ConcurrentHashMap<>();
    private final Map<String, Integer> ranks = new ConcurrentHashMap<>();
    private final Map<String, String> verdicts = new ConcurrentHashMap<>();
    private final Map<String, String> fcmTokens = new ConcurrentHashMap<>();
    private final List<JsonObject> wdus = Collections.synchronizedList(new ArrayList<>());
    private volatile JsonObject storedSettings = new JsonObject();
    private volatile JsonObject certificates = new JsonObject();

    private LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /** Starts on a free loopback port and points the app's settings at it. */
    public static LicenceServer start() throws IOException {
        LicenceServer licenceServer = new LicenceServer();
        licenceServer.server.start();
        System.setProperty(API_URL_SETTING, licenceServer.baseUrl());
        System.setProperty(URL_CHECK_URL_SETTING, licenceServer.baseUrl());
        return licenceServer;
    }

    public void stop() {
        System.clearProperty(API_URL_SETTING);
        System.clearProperty(URL_CHECK_URL_SETTING);
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setClientDetails(String vendor, JsonObject details) {
        clientDetails.put(vendor, details);
    }

    public void setStoredSettings(JsonObject settings) {
        storedSettings = settings;
    }

    public void setCertificates(JsonObject byPartner) {
        certificates = byPartner;
    }

    public void putRank(String bssid, int rank) {
        ranks.put(bssid, rank);
    }

    /** verdict: "malicious", "suspicious", "legit" or "error"; URLs it doesn't hold are "legit". */
    public void putVerdict(String url, String verdict) {
        verdicts.put(url, verdict);
    }

    public String fcmToken(String userId) {
        return fcmTokens.get(userId);
    }

    public List<JsonObject> wdus() {
        return new ArrayList<>(wdus);
    }

    /** The paths asked, in order. */
    public List<String> paths() {
        List<String> paths = new ArrayList<>();
        synchronized (requests) {
            for (String[] request : requests) {
                paths.add(request[0]);
            }
        }
        return paths;
    }

    /** The body of the last request to path, or null. */
    public String lastBody(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i)[0].equals(path)) {
                    return requests.get(i)[1];
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] raw = readAll(exchange.getRequestBody());
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        String body = new String(raw, StandardCharsets.UTF_8);
        requests.add(new String[]{path, body});
        try {
            answer(exchange, path, query, body);
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"result\":false}");
        }
    }

    private void answer(HttpExchange exchange, String path, String query, String body) throws IOException {
        switch (path) {
            case "/v1/generateToken": {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(exchange, 200, "{\"token\":\"" + token + "\"}");
                return;
            }
            case "/v1/getClientDetails": {
                JsonObject details = clientDetails.get(param(query, "vendor"));
                send(exchange, details == null ? 404 : 200, details == null ? "{}" : details.toString());
                return;
            }
            case "/v1/checkLicenseKey":
                send(exchange, 200, "{\"result\":false}");
                return;
            case "/v1/activate":
            case "/v1/activateWithToken":
            case "/v1/getLicense":
            case "/v1/signUpWithPurchaseToken":
            case "/v1/getCarrierToken":
                send(exchange, 403, "{\"result\":false,\"errorCode\":3}");
                return;
            default:
        }
        if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
            send(exchange, 401, "{\"result\":false}");
            return;
        }
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/v1/getClientTrialDuration":
                answer.addProperty("hours", 0);
                break;
            case "/v1/getStoredMapSettings":
                answer = storedSettings;
                break;
            case "/v1/getWhiteListedCertificates":
                answer.add("data", certificates);
                break;
            case "/v1/wifi/ranks/":
                for (JsonElement bssid : parse(body).getAsJsonArray("bssidList")) {
                    Integer rank = ranks.get(bssid.getAsString());
                    if (rank != null) {
                        answer.addProperty(bssid.getAsString(), rank);
                    }
                }
                break;
            case "/v1/wifi":
                JsonArray received = parse(body).getAsJsonArray("wdus");
                for (JsonElement wdu : received) {
                    wdus.add(wdu.getAsJsonObject());
                }
                answer.addProperty("received", received.size());
                break;
            case "/v1/fcmToken":
                JsonObject fcm = parse(body);
                fcmTokens.put(fcm.get("userId").getAsString(), fcm.get("token").getAsString());
                answer.addProperty("result", true);
                break;
            case "/v1/checkUrls":
                for (JsonElement url : parse(body).getAsJsonArray("urls")) {
                    answer.addProperty(url.getAsString(), verdicts.getOrDefault(url.getAsString(), "legit"));
                }
                break;
            default:
                send(exchange, 404, "{}");
                return;
        }
        send(exchange, 200, answer.toString());
    }

    private static JsonObject parse(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
