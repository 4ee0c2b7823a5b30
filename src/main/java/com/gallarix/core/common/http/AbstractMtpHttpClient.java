/*
 * Sends GET requests, JSON POST requests and multipart file uploads through one OkHttp client. Its
 * TLS checks are done by one of two inner trust managers, chosen at construction. With a pinned
 * key, the leaf certificate's public key must match it after system validation; without one,
 * system validation alone applies. Either manager still accepts a chain whose leaf key is on the
 * Wi-Fi whitelist held by NetworkUtils. The timeout and proxy setters replace the client rather
 * than change it, and every request method reads the field at call time, so new settings apply
 * only to calls started afterwards.
 */
package com.gallarix.core.common.http;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class AbstractMtpHttpClient implements IMtpHttpClient {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType ZIP_MEDIA_TYPE = MediaType.parse("application/zip");
    /**
     * Rebuilt by setTimeoutSec and setProxy. Each rebuild starts from the current client, so
     * earlier settings carry over.
     */
    private OkHttpClient client;
    private final String userAgent;
    private final NetworkUtils networkUtils;

    /**
     * A null pinnedKey selects SystemTrustManager and any other value selects PinnedTrustManager;
     * a setup error in either surfaces as CertificateException. Redirects are not followed, so a
     * 3xx response reaches the caller unchanged, and all three timeouts start at 20 seconds.
     */
    AbstractMtpHttpClient(OkHttpClient.Builder clientBuilder, String userAgent, String pinnedKey, NetworkUtils nutils, boolean retryOnFailure)
            throws KeyManagementException, NoSuchAlgorithmException, CertificateException {
        this.userAgent = userAgent;
        this.networkUtils = nutils;

        // A single manager is kept so that the SSL context and OkHttp's sslSocketFactory call
        // receive the same instance. The cast below depends on trm[0] being an X509TrustManager.
        TrustManager[] trm = {
                pinnedKey == null ? new SystemTrustManager() : new PinnedTrustManager(pinnedKey)};

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and null randomness leaves the
        // default source in place.
        sslContext.init(null, trm, null);

        client = clientBuilder
                .retryOnConnectionFailure(retryOnFailure)
                .followRedirects(false)
                .followSslRedirects(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trm[0])
                .build();
    }

    /**
     * Sets connect, read and write to the same value; for example, 5 sets all three to five
     * seconds. Proxy and TLS settings carry over through newBuilder.
     */
    public void setTimeoutSec(long timeoutSec) {

        client = client.newBuilder()
                .connectTimeout(timeoutSec, TimeUnit.SECONDS)
                .readTimeout(timeoutSec, TimeUnit.SECONDS)
                .writeTimeout(timeoutSec, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void setProxy(String host, int port){

        // Only HTTP proxies are supported, and building the InetSocketAddress resolves the host
        // right away.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        client = client.newBuilder()
                .proxy(proxy)
                .build();
    }

    @Override
    public Response get(String url, String[] headers) throws IOException {
        // The no-cache directive makes a cache revalidate instead of serving a stored response.
        Request.Builder requestBuilder = new Request.Builder()
                .cacheControl(new CacheControl.Builder()
                        .noCache()
                        .build())
                .url(url);

        if (headers != null) {
            for (String header : headers) {

                // Splits on the first colon only, so "X-A:b:c" gives the name "X-A" and the value
                // "b:c". An entry without a colon is sent with an empty value.
                String[] strings = header.split(":", 2);
                requestBuilder.addHeader(strings[0], strings.length > 1 ? strings[1] : "");
            }
        }

        // addHeader appends, so a User-Agent passed in headers is sent alongside this one rather
        // than replaced by it.
        requestBuilder.addHeader("User-Agent", userAgent);

        Request request = requestBuilder.build();

        // Blocks until the response headers arrive; the caller owns the Response and must close
        // it.
        return client.newCall(request).execute();
    }

    @Override
    public Response post(String url, String json, String[] headers) throws IOException {
        Request.Builder builder = new Request.Builder()
                .cacheControl(new CacheControl.Builder()
                        .noCache()
                        .build())
                .url(url);

        RequestBody requestBody;

        // A null json still sends a POST, but with an empty body and no content type.
        if (json != null) {
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);

        } else {
            requestBody = RequestBody.create(null, new byte[0]);
        }

        builder.post(requestBody);

        if (headers != null) {
            for (String header : headers) {

                String[] strings = header.split(":", 2);
                builder.addHeader(strings[0], strings.length > 1 ? strings[1] : "");
            }
        }

        builder.addHeader("User-Agent", userAgent);

        Request request = builder.build();

        return client.newCall(request).execute();
    }

    /**
     * Sends the file as one multipart form field whose field name and file name are both param,
     * typed as a zip whatever the file holds. Unlike get and post, no no-cache directive is set.
     * The file is read while the request is written.
     */
    public Response uploadFile(String url, File file, String param, String[] headers) throws IOException {

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(param, param,
                        RequestBody.create(
                                ZIP_MEDIA_TYPE, file))
                .build();

        Request.Builder request = new Request.Builder()
                .url(url)
                .post(requestBody);

        if (headers != null) {
            for (String header : headers) {

                String[] strings = header.split(":", 2);
                request.addHeader(strings[0], strings.length > 1 ? strings[1] : "");
            }
        }

        request.addHeader("User-Agent", userAgent);

        return client.newCall(request.build()).execute();
    }

    // True if the public key of the leaf certificate in the chain is on the Wi-Fi whitelist.
    private boolean isWhitelisted(X509Certificate[] certs) {

        // Only the leaf certificate is examined; both callers reject an empty chain before calling
        // this.
        X509Certificate x509Certificate = certs[0];
        PublicKey publicKey = x509Certificate.getPublicKey();
        // The DER-encoded key is read as a positive number, so leading zero digits are dropped:
        // the bytes 0x0A 0xFF become "aff". Whitelist entries and pinned keys must use this same
        // form.
        String hexPublicKey = new BigInteger(1, publicKey.getEncoded()).toString(16);

        LogFacade.logVerbose(String.format("Checking key: %s encoded: %s",
                publicKey,
                hexPublicKey));
        if (networkUtils.isWifiWhiteListPublicKey(hexPublicKey)) {
            LogFacade.logInfo("Cert found in whitelist");

            return true;
        }

        return false;
    }

    // Accepts a chain that passes system validation and whose leaf key matches the pinned key, or a whitelisted chain.
    private final class PinnedTrustManager implements X509TrustManager {

        /**
         * Compared case-insensitively with the hex form built in checkServerTrusted.
         */
        private final String pinnedKey;
        /**
         * Built over an empty key store, so it serves only client checks and getAcceptedIssuers,
         * never server validation.
         */
        private X509TrustManager delegate;

        PinnedTrustManager(String pinnedKey) throws CertificateException {
            this.pinnedKey = pinnedKey;
            KeyStore trustStore = null;
            try {
                trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) creates an empty store rather than reading one.
                trustStore.load(null, null);
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
                trustManagerFactory.init(trustStore);

                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        delegate = (X509TrustManager) trustManager;
                        break;
                    }
                }

            } catch (Exception e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificatePinningException {

            if (chain == null) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            }

            if (!(chain.length > 0)) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }
            // Holds any system validation failure, so the pin and the whitelist can still be
            // evaluated before deciding what to throw.
            Exception exception = null;
            try {
                final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
                // A null key store selects the platform's default trust anchors, unlike the store
                // the delegate was built from.
                trustManagerFactory.init((KeyStore) null);

                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                }

            } catch (Exception e) {
                exception = e;
            }

            PublicKey publicKey = chain[0].getPublicKey();
            String hexPublicKey = new BigInteger(1, publicKey.getEncoded()).toString(16);

            // A valid chain with a matching key returns here. Otherwise a whitelisted leaf is
            // accepted; if it is not whitelisted, a validation failure takes precedence over a key
            // mismatch. So a chain that fails validation but matches the pin throws
            // InvalidCertificateException.
            if (!pinnedKey.equalsIgnoreCase(hexPublicKey) || exception != null) {

                if (isWhitelisted(chain)) {
                    return;
                }

                if (exception != null) {
                    throw new InvalidCertificateException(exception, chain, pinnedKey);
                }

                throw new CertificatePinningException("Expected public key: " + pinnedKey + ", got public key: " + hexPublicKey, chain, pinnedKey);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {

            return delegate.getAcceptedIssuers();
        }
    }

    // Uses the platform trust store, falling back to the whitelist when validation fails.
    private class SystemTrustManager implements X509TrustManager {

        private X509TrustManager delegate;

        SystemTrustManager() throws CertificateException {
            try {
                // The default algorithm and a null key store give the platform's standard
                // validation.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);

                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        delegate = (X509TrustManager) trustManager;
                        break;
                    }
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws InvalidCertificateException {

            LogFacade.logVerbose("validating server trusted");

            if (chain == null) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            }

            if (!(chain.length > 0)) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }

            // Any exception from the delegate, not only CertificateException, sends the chain to
            // the whitelist check.
            try {
                delegate.checkServerTrusted(chain, authType);
            } catch (Exception e) {

                if (isWhitelisted(chain)) {
                    return;
                }

                // No pinned key is passed because this manager has none.
                throw new InvalidCertificateException(e, chain, null);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {

            return delegate.getAcceptedIssuers();
        }
    }
}
