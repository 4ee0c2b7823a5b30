/*
 * Builds an OkHttp client whose TLS setup checks server certificate chains with the platform trust
 * manager and hostnames with OkHttp's own verifier, and sets 30-second timeouts. It then sends
 * synchronous GET requests that carry caller headers and a fixed user agent. The client and user
 * agent are set once in the constructor and reused by every call to get.
 */
package com.gallarix.core.common.http;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.internal.Util;
import okhttp3.internal.tls.OkHostnameVerifier;

import com.gallarix.core.common.logging.LogFacade;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllHttpClient {
    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    private OkHttpClient client;
    private String userAgent;


    /**
     * Any exception from the constructor, such as a missing TLS algorithm or a failed context
     * init, is logged and swallowed, so this returns null and callers must check for it.
     */
    public static TrustAllHttpClient create(OkHttpClient.Builder clientBuilder, String userAgent) {
        TrustAllHttpClient insecureHttpClient = null;
        try {
            insecureHttpClient = new TrustAllHttpClient(clientBuilder, userAgent);
        }
        catch (Exception e) {
            LogFacade.logError("Error occured while creating mtp insecure client", e);
        }
        return insecureHttpClient;
    }

    private TrustAllHttpClient(OkHttpClient.Builder clientBuilder, String userAgent) throws KeyManagementException, NoSuchAlgorithmException {
        // StringUtils.isEmpty treats both null and "" as empty, but a whitespace-only agent such
        // as " " is kept as given.
        this.userAgent = org.apache.commons.lang3.StringUtils.isEmpty(userAgent) ? "ExampleAgent" : userAgent;

        // Checks server certificate chains against the system trust store, as OkHttp's default does.
        final X509TrustManager defaultTrustManager = Util.platformTrustManager();
        // checkClientTrusted does no checking and getAcceptedIssuers reports no issuers; only the
        // server-chain check below can reject a handshake.
        final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType) {

            }

            // A CertificateException thrown by the platform manager aborts the TLS handshake.
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                defaultTrustManager.checkServerTrusted(chain, authType);
            }

        }};

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustAllCerts, new SecureRandom());

        // Builder setters return the same builder, so the caller's builder is changed too and any
        // timeouts it had are replaced with 30 seconds.
        client = clientBuilder
                .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustAllCerts[0])
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                    }
                })
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
    }


    public Response get(String url, String[] headers) throws IOException {

        // noCache makes the request carry Cache-Control: no-cache, so any cache must revalidate
        // with the server.
        Request.Builder requestBuilder = new Request.Builder()
                .cacheControl(new CacheControl.Builder()
                        .noCache()
                        .build())
                .url(url);

        if (headers != null) {
            for (String header : headers) {

                // The split is at the first colon only, so "Accept: text/html" gives the name
                // "Accept" and the value " text/html", and a header with no colon gets an empty
                // value.
                String[] strings = header.split(":", 2);
                requestBuilder.addHeader(strings[0], strings.length > 1 ? strings[1] : "");
            }
        }

        // addHeader appends rather than replaces, so a User-Agent in the caller's headers is sent
        // alongside this one.
        requestBuilder.addHeader("User-Agent", userAgent);

        Request request = requestBuilder.build();

        // execute blocks until the response arrives, and the caller owns the returned Response and
        // must close it.
        return client.newCall(request).execute();
    }
}
