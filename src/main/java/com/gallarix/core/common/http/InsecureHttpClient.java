package com.gallarix.core.common.http;

import c.ab;
import c.i_2;
import c.x;
import c.z;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.enums.HttpMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InsecureHttpClient implements IHttpClient {
    private static final z TEXT_MEDIA_TYPE = z.a("text/plain; charset=utf-8");
    private static final z JSON_MEDIA_TYPE = z.a("application/json; charset=utf-8");
    private ab client;
    private String userAgent;

    public static InsecureHttpClient create(ab.a_2 clientBuilder, String userAgent) {
        InsecureHttpClient insecureHttpClient = null;

        try {
            insecureHttpClient = new InsecureHttpClient(clientBuilder, userAgent);
        }
        catch (Exception e) {
            LogFacade.logError("Error occurred while creating mtp insecure client", e);
        }

        return insecureHttpClient;
    }

    private InsecureHttpClient(ab.a_2 clientBuilder, String userAgent) {
        this.userAgent = org.a.a.c.c_2.a(userAgent) ? "GallaRixMobileSDK" : userAgent;
        client = clientBuilder.a(30, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS).a();
    }

    public c.c_2 fetch(String url) throws IOException {
        c.ae.a_2 requestBuilder = new c.ae.a_2()
                .a(new i_2.a_2().a().c())
                .a(url);

        requestBuilder.a("User-Agent", userAgent);

        c.ae request = requestBuilder.b();

        return client.a(request).a();
    }

    public c.c_2 execute(String url, String[] headers, HttpMethod httpMethod, String body, HashMap<String, String> params)
            throws IOException {
        c.c_2 response;

        x url1 = buildUrl(url, params);
        if (url1 != null) {
            c.ae.a_2 requestBuilder = new c.ae.a_2()
                    .a(new i_2.a_2().a().c())
                    .a(url1);
            addHeaders(requestBuilder, headers);
            applyBody(httpMethod, body, requestBuilder);

            c.ae request = requestBuilder.b();

            response = client.a(request).a();
        } else {
            response = null;
        }

        return response;
    }

    private void addHeaders(c.ae.a_2 requestBuilder, String[] headers) {
        if (headers != null) {
            for (String header : headers) {

                String[] strings = header.split(":");
                requestBuilder.a(strings[0], strings[1]);
            }
        }
    }

    private x buildUrl(String url, HashMap<String, String> params) {
        x url1 = null;

        x httpUrl = x.e(url);

        if (httpUrl != null) {
            x.a_2 urlBuilder = httpUrl.n();

            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    urlBuilder.a(param.getKey(), param.getValue());
                }
            }

            url1 = urlBuilder.c();
        }

        return url1;
    }

    private void applyBody(HttpMethod httpMethod, String bodyIn, c.ae.a_2 requestBuilder) {
        String body = bodyIn == null ? "{}" : bodyIn;
        c.b_2 requestBody;
        requestBody = c.b_2.a(JSON_MEDIA_TYPE, body);

        switch (httpMethod) {
            case PUT:
                requestBuilder.c(requestBody);
                break;
            case GET:
                requestBuilder.a();
                break;
            case POST:
                requestBuilder.a(requestBody);
                break;
            case DELETE:
                requestBuilder.b(requestBody);
                break;
        }
    }

    @Override
    public void setTimeoutSec(long timeoutSec) {
        client = client.y()
                .a(timeoutSec, TimeUnit.SECONDS)
                .b(timeoutSec, TimeUnit.SECONDS)
                .c(timeoutSec, TimeUnit.SECONDS)
                .a();
    }

    @Override
    public c.c_2 post(String url, String body, String[] headers) throws IOException {
        return execute(url, headers, HttpMethod.POST, body, null);
    }

    @Override
    public c.c_2 get(String url, String[] headers) throws IOException {
        return execute(url, headers, HttpMethod.GET, null, null);
    }
}
