/*
 * Checks connectivity by requesting a generate_204 URL and sorting the outcome into three
 * CaptivePortalStatus values. checkInternetConnection builds the request, and openConnection
 * rejects non-HTTP connections. connectAndGetResponseCode turns stray runtime exceptions into
 * IOException, so every failure reaches one catch and maps to ConnectionFailed.
 */
package com.velrino.urlrsdk.utils;

import com.velrino.urlrsdk.UrlReputationSdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {
    private static final String TAG = "HttpUtils";


    public enum CaptivePortalStatus {
        ConnectionFailed,
        NoCaptivePortal,
        CaptivePortalSuspected
    }

    public static volatile int checkState = 1;

    /**
     * System property that points the check at another generate_204 server.
     */
    public static final String CHECK_URL_SETTING = "velrino.urlr.connectivityCheckUrl";

    public static CaptivePortalStatus checkInternetConnection() {

        HttpURLConnection urlc=null;
        // Any reply other than 204, such as 200 or a 302 redirect, leaves this value in place, so
        // it counts as a suspected portal.
        CaptivePortalStatus result = CaptivePortalStatus.CaptivePortalSuspected;
        try {
            // The system property, when set, replaces the default URL.
            urlc = openConnection(new URL(System.getProperty(CHECK_URL_SETTING, "http://www.gstatic.com/generate_204")));
            // Connect and read are each capped at 2000 ms.
            urlc.setConnectTimeout(2000);
            urlc.setReadTimeout(2000);
            urlc.setRequestProperty("User-Agent", "Android");
            urlc.setRequestProperty("Connection", "close");
            // generate_204 answers 204 unless something in between intercepts the request
            if (204 == connectAndGetResponseCode(urlc))
                result = CaptivePortalStatus.NoCaptivePortal;
        } catch (Throwable e) {
            UrlReputationSdk.LogE(TAG, "checkInternetConnection: "+e.toString());
            result = CaptivePortalStatus.ConnectionFailed;
        }
        finally {
            try {
                // urlc is still null if the URL or the connection could not be created, and the
                // exception that follows is ignored here.
                urlc.disconnect();
            }
            catch (Throwable ignore){}
        }
        return result;

    }

    private static HttpURLConnection openConnection(URL url) throws IOException {
        URLConnection urlConn;
        try {
            urlConn = url.openConnection();
        } catch (NullPointerException e) {
            UrlReputationSdk.LogW(TAG,"safelyOpenConnection: Bad URI? "+url);
            throw new IOException(e);
        }
        // HttpsURLConnection passes this check as a subclass, while schemes such as file: fail
        // with IOException.
        if (!(urlConn instanceof HttpURLConnection)) {
            throw new IOException();
        }
        HttpURLConnection urlc = (HttpURLConnection) urlConn;
        return urlc;
    }

    private static int connectAndGetResponseCode(HttpURLConnection urlc) throws IOException {
        try {
            urlc.connect();
        } catch (RuntimeException e) {
            throw new IOException(e);
        }

        try {
            return urlc.getResponseCode();
        } catch (NullPointerException | StringIndexOutOfBoundsException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

}
