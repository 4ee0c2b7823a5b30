package stubs.s3;

import com.amazonaws.regions.RegionUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * STAND-IN for Amazon S3 (the buckets the SDK downloads its files from). Not the real service: a small HTTPS
 * server on loopback that keeps the objects put into it, each with its SSE-C customer key and time of last
 * change, and answers GET Object (path style, /bucket/key) as S3 does: 403 InvalidAccessKeyId for an access
 * key it was not started with, 404 NoSuchBucket / NoSuchKey, 400 InvalidArgument for a customer key that is
 * not 256 bits or whose MD5 doesn't match, 400 InvalidRequest when an encrypted object is asked for without
 * its key (or a plain one with a key), 403 AccessDenied for another key, else the content with Last-Modified
 * and ETag. Signatures are not checked.
 * <p>
 * The AWS SDK finds it through its own setting, the regions file named by the system property
 * {@code com.amazonaws.regions.RegionUtils.fileOverride}: {@link #pointRegionHere(String)} writes one whose S3
 * endpoint for that region is this server. Its TLS certificate, for 127.0.0.1, is made at start with the
 * JDK's keytool; {@link #trustingSocketFactory()} trusts it.
 */
public final class S3StandIn {
    private static final char[] STORE_PASSWORD = "s3-stand-in".toCharArray();

    private final HttpsServer server;
    private final String accessKeyId;
    private final SSLContext sslContext;
    private final File dir;
    private final Certificate certificate;
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    private static final class StoredObject {
        final byte[] content;
        final byte[] customerKey;
        final long lastModified;

        StoredObject(byte[] content, byte[] customerKey, long lastModified) {
            this.content = content;
            this.customerKey = customerKey;
            this.lastModified = lastModified;
        }
    }

    private S3StandIn(String accessKeyId) throws Exception {
        this.accessKeyId = accessKeyId;
        dir = Files.createTempDirectory("s3-stand-in").toFile();
        KeyStore keys = makeKeyStore(new File(dir, "s3.p12"));
        certificate = keys.getCertificate("s3");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free loopback port; it accepts requests signed with this access key id. */
    public static S3StandIn start(String accessKeyId) throws Exception {
        return new S3StandIn(accessKeyId);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stores (or replaces) an object; customerKey is its SSE-C key, null for a plain object. */
    public void putObject(String bucket, String key, byte[] content, byte[] customerKey) {
        // S3 keeps the time of last change to the second, as Last-Modified tells it.
        long now = System.currentTimeMillis() / 1000 * 1000;
        objects.put(bucket + "/" + key, new StoredObject(content, customerKey, now));
    }

    /** Makes the AWS SDK's endpoint of S3 in this region this server (its regions file override). */
    public void pointRegionHere(String region) throws IOException {
        String xml = "<XmlResponse><Regions><Region><Name>" + region + "</Name><Domain>amazonaws.com</Domain>"
                + "<Endpoint><ServiceName>s3</ServiceName><Http>false</Http><Https>true</Https>"
                + "<Hostname>127.0.0.1:" + server.getAddress().getPort() + "</Hostname></Endpoint>"
                + "</Region></Regions></XmlResponse>";
        File regions = new File(dir, "regions.xml");
        Files.write(regions.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getPath());
        RegionUtils.init();
    }

    /** A client socket factory that trusts this server's certificate. */
    public SSLSocketFactory trustingSocketFactory() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("s3", certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("com.amazonaws.regions.RegionUtils.fileOverride");
    }

    private static KeyStore makeKeyStore(File file) throws Exception {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "s3", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(STORE_PASSWORD),
                "-keypass", new String(STORE_PASSWORD)).redirectErrorStream(true).start();
        byte[] output = readAll(process.getInputStream());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, STORE_PASSWORD);
        }
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring(1);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (!accessKeyId.equals(accessKeyOf(auth))) {
                error(exchange, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
                return;
            }
            int slash = path.indexOf('/');
            String bucket = slash < 0 ? path : path.substring(0, slash);
            boolean bucketKnown = false;
            for (String name : objects.keySet()) {
                bucketKnown |= name.startsWith(bucket + "/");
            }
            if (!bucketKnown) {
                error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist");
                return;
            }
            StoredObject object = objects.get(path);
            if (object == null) {
                error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            String keyBase64 = exchange.getRequestHeaders().getFirst("x-amz-server-side-encryption-customer-key");
            String keyMd5 = exchange.getRequestHeaders().getFirst("x-amz-server-side-encryption-customer-key-MD5");
            byte[] key = keyBase64 == null ? null : Base64.getDecoder().decode(keyBase64);
            if (key != null && (key.length != 32 || keyMd5 == null
                    || !keyMd5.equals(Base64.getEncoder().encodeToString(md5(key))))) {
                error(exchange, 400, "InvalidArgument", "The secret key was invalid for the specified algorithm.");
                return;
            }
            if ((object.customerKey == null) != (key == null)) {
                error(exchange, 400, "InvalidRequest", object.customerKey == null
                        ? "The encryption parameters are not applicable to this object."
                        : "The object was stored using a form of Server Side Encryption. "
                        + "The correct parameters must be provided to retrieve the object.");
                return;
            }
            if (key != null && !Arrays.equals(key, object.customerKey)) {
                error(exchange, 403, "AccessDenied", "Access Denied");
                return;
            }
            exchange.getResponseHeaders().add("Last-Modified", httpDate(object.lastModified));
            exchange.getResponseHeaders().add("ETag", "\"" + hex(md5(object.content)) + "\"");
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            if (key != null) {
                exchange.getResponseHeaders().add("x-amz-server-side-encryption-customer-algorithm", "AES256");
                exchange.getResponseHeaders().add("x-amz-server-side-encryption-customer-key-MD5", keyMd5);
            }
            exchange.sendResponseHeaders(200, object.content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(object.content);
            }
        } catch (Exception e) {
            error(exchange, 500, "InternalError", String.valueOf(e));
        }
    }

    /** The access key id of a V4 ("Credential=ID/...") or V2 ("AWS ID:signature") Authorization header. */
    private static String accessKeyOf(String auth) {
        if (auth == null) {
            return null;
        }
        int credential = auth.indexOf("Credential=");
        if (credential >= 0) {
            int end = auth.indexOf('/', credential);
            return end < 0 ? null : auth.substring(credential + "Credential=".length(), end);
        }
        int colon = auth.indexOf(':');
        return auth.startsWith("AWS ") && colon > 4 ? auth.substring(4, colon) : null;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + message + "</Message><Resource>" + exchange.getRequestURI().getRawPath() + "</Resource>"
                + "<RequestId>" + Long.toHexString(System.nanoTime()) + "</RequestId></Error>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
