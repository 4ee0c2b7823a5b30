package com.velrino.zonealarm.mobilesecurity.remote.activation;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import java.io.IOException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * HTTP layer of {@link ServerApi}. Server 1 is the app's API (token, client details, licence, Wi-Fi),
 * server 2 the URL-check API. Their base URLs are settings (system properties {@link #API_URL_SETTING}
 * and {@link #URL_CHECK_URL_SETTING}, host[:port] or a whole base URL); without them a request fails at
 * once. The *WithToken calls send the stored {@link PreferenceKeys#zaHeaderTokenKey} token.
 */
public class CiderServer {
    public static final String API_URL_SETTING = "cider.api.url";
    public static final String URL_CHECK_URL_SETTING = "cider.urlcheck.url";
    public static final String TOKEN_HEADER = "Authorization";
    /**
     * Mixed into an entered licence key before its SHA-1 is compared with the server's answer.
     */
    static String salt = "";

    private static CiderServer instance;
    private final AsyncHttpClient asyncClient = new AsyncHttpClient();
    private final SyncHttpClient syncClient = new SyncHttpClient();

    public static synchronized CiderServer getInstance() {
        if (instance == null) {
            instance = new CiderServer();
        }
        return instance;
    }

    public void postWithTokenSync(Context context, int server, boolean https, String path, HttpEntity entity, String contentType, ResponseHandlerInterface handler) {
        String url = url(server, https, path);
        if (url == null) {
            fail(handler);
            return;
        }
        syncClient.post(context, url, tokenHeaders(context), entity, contentType, handler);
    }

    public void postWithToken(Context context, int server, boolean https, String path, HttpEntity entity, String contentType, ResponseHandlerInterface handler) {
        String url = url(server, https, path);
        if (url == null) {
            fail(handler);
            return;
        }
        client(handler).post(context, url, tokenHeaders(context), entity, contentType, handler);
    }

    public void getWithToken(Context context, int server, boolean https, String path, RequestParams params, ResponseHandlerInterface handler) {
        String url = url(server, https, path);
        if (url == null) {
            fail(handler);
            return;
        }
        client(handler).get(context, url, tokenHeaders(context), params, handler);
    }

    public void get(Context context, boolean https, String path, ResponseHandlerInterface handler) {
        getWithParams(context, https, path, null, handler);
    }

    public void getWithParams(Context context, boolean https, String path, RequestParams params, ResponseHandlerInterface handler) {
        String url = url(1, https, path);
        if (url == null) {
            fail(handler);
            return;
        }
        client(handler).get(context, url, params, handler);
    }

    /** A handler in synchronous mode (set by the caller, or made on a thread without a looper) runs on the calling thread. */
    private AsyncHttpClient client(ResponseHandlerInterface handler) {
        return handler.getUseSynchronousMode() ? syncClient : asyncClient;
    }

    private static String url(int server, boolean https, String path) {
        String base = System.getProperty(server == 2 ? URL_CHECK_URL_SETTING : API_URL_SETTING);
        if (base == null || base.isEmpty()) {
            AppLogger.warn("No address set for server " + server + ", request " + path + " not sent");
            return null;
        }
        if (!base.contains("://")) {
            base = (https ? "https://" : "http://") + base;
        }
        return base + path;
    }

    private static Header[] tokenHeaders(Context context) {
        String token = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE)
                .getString(PreferenceKeys.zaHeaderTokenKey, null);
        return token == null ? new Header[0] : new Header[]{new BasicHeader(TOKEN_HEADER, token)};
    }

    private static void fail(ResponseHandlerInterface handler) {
        handler.sendFailureMessage(0, null, null, new IOException("server address not set"));
    }
}
