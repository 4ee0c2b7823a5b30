/*
 * Detects whether the current network intercepts web traffic. It fetches a probe page, follows
 * redirects by hand for up to 21 requests, and classifies the first 2xx body by its SHA-256 digest
 * and by three fixed token strings, collecting the outcome in a CaptiveResult. Static helpers
 * report the connected network kind, decide whether the last stored CheckResult still matches the
 * current network and is under four hours old, and snapshot Wi-Fi details as JSON. HTTPS probes
 * use a socket factory and host name verifier that delegate to the platform defaults.
 * refreshWhiteList replaces a SharedPreferences map with server-supplied entries under a static
 * lock.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.captive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.callbacks.RequestCallback;
import com.velrino.zonealarm.mobilesecurity.lacoon.storage.ArpCache;
import com.velrino.zonealarm.mobilesecurity.lacoon.storage.LocationHolder;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptiveNetworkChecker {



    private LocationHolder networkHelper;
    private ArpCache stateStore;
    private ConnectivityManager connectivityManager;
    /**
     * Static, so every checker instance shares it; it serializes the clear-and-refill of the
     * whitelist preferences in refreshWhiteList.
     */
    private static final Object publicKeyLock = new Object();
    private WifiManager wifiManager;

    /**
     * Each call builds a new checker with fresh system service handles and a new ArpCache; no
     * instance is kept between calls.
     */
    public static synchronized CaptiveNetworkChecker getInstance(Context appContext) {


        return new CaptiveNetworkChecker(
                (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE),
                new ArpCache(),
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE),
                LocationHolder.getInstance(appContext));
    }

    private CaptiveNetworkChecker(WifiManager wifiManager, ArpCache stateStore, ConnectivityManager connectivityManager, LocationHolder networkHelper) {

        this.wifiManager = wifiManager;
        this.stateStore = stateStore;
        this.connectivityManager = connectivityManager;
        this.networkHelper = networkHelper;
    }

    /**
     * Gives true only when an active network exists, is connected and is of TYPE_WIFI; when
     * getActiveNetworkInfo reports no default network, the result is false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected() &&
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        return isConnected;
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected() &&
                activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        return isConnected;
    }

    // Returns 0 when not connected, 2 for a mobile network, 1 for any other connected network
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NETWORK_TYPE_UNKNOWN is 0, so a missing connectivity service reads the same as "not
        // connected".
        if (cm == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Example: an active connected Wi-Fi or Ethernet network gives 1, and an active
            // cellular one gives 2.
            return (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ?
                    2 :
                    1);
        } else {
            return 0;
        }
    }

    /**
     * With no stored result this returns the negation of eitherWayIsOk. A stored result that is
     * too old gives false. Otherwise the stored network kind is compared with the current one from
     * getNetworkType.
     */
    public static boolean isNetworkStateValid(Activity context, boolean eitherWayIsOk) {
        final CheckResult result = CheckResult.getLast(context);
        if (result == null) {
            return !eitherWayIsOk;
        } else if (result.getTimestamp() + 14400L < System.currentTimeMillis() / 1000) {
            AppLogger.debug("State not updated: last scan time = " + result.getAgeText(context));
            return false;
        }

        final int currentType = getNetworkType(context);
        boolean valid;
        // For a Wi-Fi result, a connected non-mobile network must have the same BSSID. A mobile
        // network makes it invalid, and no connection (0) keeps it valid.
        if (result.isWifi()) {
            if (currentType == 1) {
                WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiService.getConnectionInfo();
                String currentBssid = info.getBSSID();
                // This is an exact string comparison against the BSSID that WifiManager reports
                // for the current connection.
                valid = result.getBssid().equals(currentBssid);
            } else if (currentType == 2 || currentType == 3) {
                valid = false;
            } else {
                valid = true;
            }
        } else {
            // For a non-Wi-Fi result on mobile data, the result's SSID field must equal the
            // carrier's operator name. A non-mobile connection makes it invalid, and no connection
            // keeps it valid.
            if (currentType == 2 || currentType == 3) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String actualNetworkOperator = telephonyManager.getNetworkOperatorName();
                valid = result.getSsid().equals(actualNetworkOperator);
            } else if (currentType == 1) {
                valid = false;
            } else {
                valid = true;
            }
        }
        if (!valid) {
            AppLogger.info("State not updated: network changed");
        }
        return valid;
    }

    /**
     * Returns an empty object when the manager is null or reports no connection info. If a getter
     * throws partway through, the exception is only logged, so the properties added up to that
     * point are still returned.
     */
    public static JsonObject collectWifiInfo(WifiManager wifiManager) {
        JsonObject networkData = new JsonObject();
        try {
            if (wifiManager == null) {
                return networkData;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo != null) {
                networkData.addProperty("BSSID", wifiInfo.getBSSID());
                networkData.addProperty("MacAddress", wifiInfo.getMacAddress());
                networkData.addProperty("SSID", wifiInfo.getSSID());
                networkData.addProperty("HiddenSSID", wifiInfo.getHiddenSSID());
                // The address is stored as the raw int that WifiInfo returns, not as dotted text.
                networkData.addProperty("IpAddress", wifiInfo.getIpAddress());
                networkData.addProperty("LinkSpeed", wifiInfo.getLinkSpeed());
                networkData.addProperty("NetworkId", wifiInfo.getNetworkId());
                networkData.addProperty("Rssi", wifiInfo.getRssi());
                // The supplicant state is null-guarded and stored as its enum name.
                networkData.addProperty("SupplicantState", wifiInfo.getSupplicantState() != null ? wifiInfo.getSupplicantState().toString() : null);
            }
        } catch (Exception e) {
            AppLogger.warn("Could not collect wifi network data.", e);

        }
        return networkData;
    }

    /**
     * Mutable outcome filled in by followRedirects. captive, tampered and networkError all start
     * false, and redirectUrls is the very list the loop appends to, so it shows every URL
     * attempted.
     */
    public static class CaptiveResult {
        private boolean captive = false;
        private boolean tampered = false;
        private String errorMessage;
        private ArrayList<String> redirectUrls;
        private String content;

        public void setRedirectUrls(ArrayList<String> redirectUrls) {
            this.redirectUrls = redirectUrls;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Set when the probe could not be completed: a status outside 200–399, an exception, or an
         * empty body.
         */
        private boolean networkError;

        public void setCaptive(boolean captive) {
            this.captive = captive;
        }

        public boolean getCaptive() {
            return captive;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setNetworkError(boolean networkError) {
            this.networkError = networkError;
        }

        public boolean getNetworkError() {
            return networkError;
        }

        public void setTampered(boolean tampered) {
            this.tampered = tampered;
        }

        /**
         * The tampered flag is not part of this text.
         */
        @Override
        public String toString() {
            return "Captive: " + captive +
                    ", networkError: " + networkError +
                    ", errorMessage: " + errorMessage +
                    " redirectUrls: " + redirectUrls +
                    " , content: " + content;
        }
    }

    /**
     * The current epoch-millisecond date parameter makes each request URL distinct, which,
     * together with setUseCaches(false), keeps a stored reply from being reused.
     */
    public CaptiveResult checkCaptive() {

        //returns a CaptiveResult with all the relevant captive network info
        // the probe page's address is a setting (system property za.captiveCheckUrl), else the placeholder host
        String url = System.getProperty("za.captiveCheckUrl", "http://captive-check.example/probe.html") + "?date=" + new Date().getTime();
        CaptiveResult captiveResult = checkUrl(url);
        return captiveResult;
    }

    private CaptiveResult checkUrl(String startURL) {
        // Each check starts with an empty redirect list, so results never share URLs.
        return followRedirects(startURL, new ArrayList<String>());
    }

    /**
     * Each pass appends the URL and opens it with automatic redirects off, so every hop is
     * recorded here. The Location header is read before the status. A status outside 2xx/3xx ends
     * the check as a network error. A 2xx body is evaluated and then the loop moves to Location if
     * one is present. A 3xx moves to Location directly.
     */
    private CaptiveResult followRedirects(String startURL, ArrayList<String> redirectUrls) {
        String currentURL = startURL;
        int response = 0;
        HttpURLConnection urlConnection = null;
        AppLogger.verbose("starting isCaptiveNetwork startURL: " + currentURL);
        CaptiveResult captiveResult = new CaptiveResult();
        //Ensure the start url is added to redirectUrls:
        captiveResult.setRedirectUrls(redirectUrls);

        int numOfRedirects = 0;
        // This allows at most 21 requests, the start URL plus 20 redirects. Reaching the limit
        // returns the result with whatever the last evaluation set.
        final int maxNumOfRedirects = 21;

        while (!TextUtils.isEmpty(currentURL) && numOfRedirects < maxNumOfRedirects) {
            numOfRedirects++;
            // The URL is added before connecting, so a hop that fails is still listed.
            redirectUrls.add(currentURL);
            URL url = null;
            try {
                url = new URL(currentURL);
                AppLogger.verbose("About to connect to: " + url);
                urlConnection = openConnection(url, false);
                urlConnection.setUseCaches(false);
                urlConnection.connect();
                // A 200 reply normally has no Location header, which makes currentURL null and
                // ends the loop after the body is evaluated.
                String redirectURL = getRedirectLocation(urlConnection);
                AppLogger.verbose("got redirect url: " + redirectURL);
                response = urlConnection.getResponseCode();
                AppLogger.info("Response code: " + response);
                // Example: a 404, a 500 or a 1xx status sets networkError with captive left false
                // and stops at once.
                if (!((response >= 200) && (response < 400))) {
                    String errorMessage = "Failed to check captive, got error response code: " + response;
                    AppLogger.warn(errorMessage);
                    captiveResult.setErrorMessage(errorMessage);
                    captiveResult.setNetworkError(true);
                    return captiveResult;
                } else if (response < 300) {
                    //The content is returned in the response body when receiving the response code 200 (OK):
                    String content = null;
                    try {
                        // IOUtils.toString(InputStream) decodes the bytes with the platform
                        // default charset.
                        content = IOUtils.toString(urlConnection.getInputStream());
                        evaluateContent(captiveResult, content);
                    } catch (Exception e) {
                        //The content could not be read, the network is treated as captive:
                        captiveResult.setCaptive(true);
                        String errorMessage = "Could not read response content. Response code: " + response;
                        AppLogger.warn(errorMessage);
                        captiveResult.setErrorMessage(errorMessage);
                        return captiveResult;
                    } finally {
                        urlConnection.disconnect();
                    }
                    currentURL = redirectURL;
                } else {
                    urlConnection.disconnect();
                    currentURL = redirectURL;
                }
            } catch (Exception exception) {
                // SocketTimeoutException is a subclass of IOException, so it is tested first to
                // get its specific log line. Other exceptions, such as key management failures,
                // get only the generic log.
                if (exception instanceof SocketTimeoutException) {
                    AppLogger.warn("the timeout expires before the connection can be established");
                } else if (exception instanceof IOException) {
                    AppLogger.warn("I/O error occurs while opening the connection. ");
                }
                AppLogger.warn("Failed to check captive. ", exception);
                captiveResult.setErrorMessage(getErrorMessage(exception));
                // This overrides a captive flag that an earlier 2xx hop may have set, so a later
                // failing hop always reports not captive.
                captiveResult.setCaptive(false);
                captiveResult.setNetworkError(true);
                return captiveResult;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        // This is reached when a 2xx or 3xx reply had no Location, or after 21 requests; the flags
        // are whatever the last evaluation left.
        return captiveResult;
    }

    /**
     * Lookup is retried with the lower-case header name. The method returns null when neither
     * lookup finds a value.
     */
    private String getRedirectLocation(HttpURLConnection urlConnection) {
        String locStr = urlConnection.getHeaderField("Location");
        if (TextUtils.isEmpty(locStr)) {
            locStr = urlConnection.getHeaderField("location");
        }
        return locStr;
    }

    /**
     * The body is stored in every case. An empty body is a network error. A digest equal to the
     * expected value leaves all flags false. A body containing any of the three token strings sets
     * tampered but not captive. Anything else is captive.
     */
    private void evaluateContent(CaptiveResult captiveResult, String content) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        captiveResult.setContent(content);
        if (TextUtils.isEmpty(content)) {
            AppLogger.info("The content is empty");
            captiveResult.setErrorMessage("The content is empty");
            captiveResult.setCaptive(false);
            captiveResult.setNetworkError(true);
        } else {
            //This hash represents the content served on an open network
            if ("d0a27314564b4e9ac19f7ca4531813e2906c836aad66455b3a7afff8fc84ed61".equals(sha256Hex(content))) {
                AppLogger.info("The content is identical, this is not a captive site");
            } else if (content.contains("ZnVuY3Rpb24gYSgpe2FsZXJ0KCdMb3JlbSBpcHN1bSBkb2xvciBzaXQgYW1ldCwgY29uc2VjdGV0dXIgYWRpcGlzY2luZyBlbGl0LCBzZWQgZG8gZWl1c21vZCB0ZW1wb3IgaW5jaWRpZHVudCB1dCBsYWJvcmUgZXQgZG9sb3JlIG1hZ25hIGFsaXF1YS4gVXQgZW5pbSBhZCBtaW5pbSB2ZW5pYW0sIHF1aXMgbm9zdHJ1ZCBleGVyY2l0YXRpb24gdWxsYW1jbyBsYWJvcmlzIG5pc2kgdXQgYWxpcXVpcCBleCBlYSBjb21tb2RvIGNvbnNlcXVhdC4gRHVpcyBhdXRlIGlydXJlIGRvbG9yIGluIHJlcHJlaGVuZGVyaXQgaW4gdm9sdXB0YXRlIHZlbGl0IGVzc2UgY2lsbHVtIGRvbG9yZSBldSBmdWdpYXQgbnVsbGEgcGFyaWF0dXIuIEV4Y2VwdGV1ciBzaW50IG9jY2FlY2F0IGN1cGlkYXRhdCBub24gcHJvaWRlbnQsIHN1bnQgaW4gY3VscGEgcXVpIG9mZmljaWEgZGVzZXJ1bnQgbW9sbGl0IGFuaW0gaWQgZXN0IGxhYm9ydW0uJyl9Ow==") ||
                    content.contains("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat.") ||
                    content.contains("Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.")) {
                AppLogger.info("Captive check tampered. At least one of the tokens exists - this is not a captive site");
                captiveResult.setTampered(true);
            } else {
                AppLogger.info("The content is completely different, this is a captive site");
                captiveResult.setCaptive(true);
            }
        }
    }

    /**
     * Hashes the UTF-8 bytes of the input and returns 64 lower-case hex digits.
     */
    public String sha256Hex(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
        byte[] result = mDigest.digest(input.getBytes("UTF-8"));
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < result.length; i++) {
            // Adding 0x100 forces three hex digits so that substring(1) keeps two with any leading
            // zero. Example: 0x0a gives 266, "10a", then "0a". A byte of -1 gives 255 + 256 = 511,
            // "1ff", then "ff".
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Plain HTTP connections come back with only the redirect setting applied. For HTTPS, the
     * server chain check is passed to the platform's default X509 trust manager, and host names go
     * to the default verifier on each call.
     */
    private HttpURLConnection openTrustingConnection(UrlOpener url, boolean followRedirects) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setInstanceFollowRedirects(followRedirects);
        if (con instanceof HttpsURLConnection) {
            // Create a trust manager that validates server certificate chains against the system trust store
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            try {
                // A null KeyStore makes the factory load the platform's default trust store.
                tmf.init((KeyStore) null);
            } catch (KeyStoreException e) {
                // Wrapping keeps the throws list unchanged. followRedirects catches it as a
                // generic exception and reports a network error.
                throw new KeyManagementException(e);
            }
            final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            final TrustManager[] certs = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    defaultTrustManager.checkServerTrusted(certs, authType);
                }
            }};

            // A new context is built for each connection and carries only the wrapping trust
            // manager.
            final SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, certs, new SecureRandom());
            ((HttpsURLConnection) con).setSSLSocketFactory(sc.getSocketFactory());

            // Create host name verifier that applies the default host name checks
            final HostnameVerifier allHostsValid = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };
            ((HttpsURLConnection) con).setHostnameVerifier(allHostsValid);
        }
        return con;
    }

    /**
     * Connect and read timeouts of 10 s each raise SocketTimeoutException, which followRedirects
     * turns into a network error.
     */
    private HttpURLConnection openConnection(URL url, boolean followRedirects) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection urlConnection = openTrustingConnection(new UrlOpener(url), followRedirects);
        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(10000);
        return urlConnection;
    }

    /**
     * Falls back to toString(), the class name plus message, when the message is empty. A null
     * exception yields null.
     */
    private String getErrorMessage(Exception exception) {
        String errorMessage = null;
        if (exception != null) {
            errorMessage = exception.getMessage();
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = exception.toString();
            }
        }
        return errorMessage;
    }


    /**
     * Runs asynchronously. On success it expects {"data": {key: [values]}} and stores the mapping
     * inverted: each array element becomes a preference key whose value is the outer key. Example:
     * {"data":{"a":["x","y"]}} stores x→a and y→a. An element that repeats across arrays keeps the
     * key seen last.
     */
    public void refreshWhiteList(final Context context) {
        ServerApi.getInstance().validateCertificate(new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferencePublicKeyWhiteListName", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                try {
                    // A missing "data" object or a non-array value throws JSONException. Since
                    // commit is never reached, the clear and any partial puts on the editor are
                    // not applied.
                    response = response.getJSONObject("data");
                    Iterator<String> keys = response.keys();
                    synchronized (publicKeyLock) {
                        // Clearing first makes the stored list a full replacement, not a merge,
                        // and commit writes it synchronously.
                        editor.clear();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONArray value = response.getJSONArray(key);
                            for (int i = 0; i < value.length(); i++) {
                                editor.putString(value.getString(i), key);
                            }
                        }
                        editor.commit();
                    }
                } catch (JSONException e) {
                    AppLogger.error("Server response isn't formatted as expected");
                }
            }

            @Override
            public void onFailure() {
                // On failure the stored whitelist is left unchanged.
                AppLogger.info("GET white list has failed");
            }
        });
    }
}
