package com.gallarix.core.common.http;

import c.ab;
import c.i_2;
import c.z;

import com.gallarix.core.common.logging.LogFacade;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllHttpClient {
    private static final z TEXT_MEDIA_TYPE = z.a("text/plain; charset=utf-8");
    private ab client;
    private String userAgent;


    public static TrustAllHttpClient create(ab.a_2 clientBuilder, String userAgent) {
        TrustAllHttpClient insecureHttpClient = null;
        try {
            insecureHttpClient = new TrustAllHttpClient(clientBuilder, userAgent);
        }
        catch (Exception e) {
            LogFacade.logError("Error occured while creating mtp insecure client", e);
        }
        return insecureHttpClient;
    }

    private TrustAllHttpClient(ab.a_2 clientBuilder, String userAgent) throws KeyManagementException, NoSuchAlgorithmException {
        this.userAgent = org.a.a.c.c_2.a(userAgent) ? "ExampleAgent" : userAgent;

        // Accepts every certificate chain and host name.
        final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType) {

            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {

            }

        }};

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustAllCerts, new SecureRandom());

        client = clientBuilder
                .a(sslContext.getSocketFactory(), (X509TrustManager) trustAllCerts[0])
                .a(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                })
                .a(30, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS).a();
    }


    public c.c_2 get(String url, String[] headers) throws IOException {

        c.ae.a_2 requestBuilder = new c.ae.a_2()
                .a(new i_2.a_2()
                        .a()
                        .c())
                .a(url);

        if (headers != null) {
            for (String header : headers) {

                String[] strings = header.split(":");
                requestBuilder.a(strings[0], strings[1]);
            }
        }

        requestBuilder.a("User-Agent", userAgent);

        c.ae request = requestBuilder.b();

        return client.a(request).a();
    }
}
