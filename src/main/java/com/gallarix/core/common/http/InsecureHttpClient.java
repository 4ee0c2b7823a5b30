/*
 * Sends requests over an OkHttp client with the builder's own TLS handling and no pinning or
 * whitelist. execute is the general path: it parses the URL, appends query parameters, adds the
 * caller's headers and sets the method and body. get and post are thin calls into execute. fetch
 * is a separate GET that adds only User-Agent. Construction goes through create, which returns
 * null instead of throwing.
 */
package com.gallarix.core.common.http;

import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.enums.HttpMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InsecureHttpClient implements IHttpClient {
    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client;
    private String userAgent;

    /**
     * After logging, returns null if construction throws, so callers must check the result.
     */
    public static InsecureHttpClient create(OkHttpClient.Builder clientBuilder, String userAgent) {
        InsecureHttpClient insecureHttpClient = null;

        try {
            insecureHttpClient = new InsecureHttpClient(clientBuilder, userAgent);
        }
        catch (Exception e) {
            LogFacade.logError("Error occurred while creating mtp insecure client", e);
        }

        return insecureHttpClient;
    }

    private InsecureHttpClient(OkHttpClient.Builder clientBuilder, String userAgent) {
        // A null or empty agent falls back to a fixed default.
        this.userAgent = org.apache.commons.lang3.StringUtils.isEmpty(userAgent) ? "GallaRixMobileSDK" : userAgent;
        // All three timeouts start at 30 seconds, and the builder's other settings are kept.
        client = clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
    }

    public Response fetch(String url) throws IOException {
        Request.Builder requestBuilder = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noCache().build())
                .url(url);

        requestBuilder.addHeader("User-Agent", userAgent);

        Request request = requestBuilder.build();

        return client.newCall(request).execute();
    }

    /**
     * Returns null rather than throwing when the URL cannot be parsed. Only the headers passed in
     * are sent; User-Agent is not added on this path.
     */
    public Response execute(String url, String[] headers, HttpMethod httpMethod, String body, HashMap<String, String> params)
            throws IOException {
        Response response;

        HttpUrl httpUrl = buildUrl(url, params);
        if (httpUrl != null) {
            Request.Builder requestBuilder = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().noCache().build())
                    .url(httpUrl);
            addHeaders(requestBuilder, headers);
            applyBody(httpMethod, body, requestBuilder);

            Request request = requestBuilder.build();

            response = client.newCall(request).execute();
        } else {
            response = null;
        }

        return response;
    }

    private void addHeaders(Request.Builder requestBuilder, String[] headers) {
        if (headers != null) {
            for (String header : headers) {

                String[] strings = header.split(":", 2);
                requestBuilder.addHeader(strings[0], strings.length > 1 ? strings[1] : "");
            }
        }
    }

    private HttpUrl buildUrl(String url, HashMap<String, String> params) {
        HttpUrl builtUrl = null;

        HttpUrl httpUrl = HttpUrl.parse(url);

        if (httpUrl != null) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                }
            }

            builtUrl = urlBuilder.build();
        }

        return builtUrl;
    }

    private void applyBody(HttpMethod httpMethod, String bodyIn, Request.Builder requestBuilder) {
        // A null body becomes an empty JSON object, so PUT, POST and DELETE always send a JSON
        // content type.
        String body = bodyIn == null ? "{}" : bodyIn;
        RequestBody requestBody;
        requestBody = RequestBody.create(JSON_MEDIA_TYPE, body);

        switch (httpMethod) {
            case PUT:
                requestBuilder.put(requestBody);
                break;
            // GET drops the body prepared above.
            case GET:
                requestBuilder.get();
                break;
            case POST:
                requestBuilder.post(requestBody);
                break;
            case DELETE:
                requestBuilder.delete(requestBody);
                break;
        }
    }

    @Override
    public void setTimeoutSec(long timeoutSec) {
        // Replaces the client; calls already created keep the old client's timeouts.
        client = client.newBuilder()
                .connectTimeout(timeoutSec, TimeUnit.SECONDS)
                .readTimeout(timeoutSec, TimeUnit.SECONDS)
                .writeTimeout(timeoutSec, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public Response post(String url, String body, String[] headers) throws IOException {
        // Sends no query parameters, and a null body goes out as "{}".
        return execute(url, headers, HttpMethod.POST, body, null);
    }

    @Override
    public Response get(String url, String[] headers) throws IOException {
        // Like execute, returns null for an unparseable URL.
        return execute(url, headers, HttpMethod.GET, null, null);
    }
}
