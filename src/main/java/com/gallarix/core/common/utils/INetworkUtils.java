/*
 * Contract for the network checks: Wi-Fi state, HTTP clients and GET calls in two variants with
 * and without a public key, captive-portal tests, certificate-chain and Wi-Fi details as JSON, and
 * helpers that add connection data to a JSON object. Implementations decide the behaviour; the
 * interface fixes only the signatures and the constants it holds.
 */
package com.gallarix.core.common.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallarix.core.common.http.IHttpResponse;
import com.gallarix.core.common.http.IMtpHttpClient;
import com.gallarix.core.model.IExternalMitmSite;
import com.gallarix.core.shared.model.DeviceProperty;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;

public interface INetworkUtils {
    String SHOULD_CHECK_SELF_REDIRECT = "should_check_self_redirect";

    boolean isWifiConnected();

    IMtpHttpClient getMtpHttpClient();

    IMtpHttpClient getMtpHttpClientNoPublicKey();

    String headersListToString(List<String> headers);

    IHttpResponse httpGet(String url, String[] headersArray) throws IOException;

    IHttpResponse httpGetNoPublicKey(String url, String[] headersArray) throws IOException;

    ICaptiveResult isCaptiveNetwork();

    /**
     * The two isCaptive overloads take device properties with either a parsed response plus
     * self-redirect info or a raw response string.
     */
    ICaptiveResult isCaptive(List<DeviceProperty> props, IHttpResponse response, String selfRedirectInfo);

    JsonElement getWifiDetails();

    /**
     * Integer codes from 0 to 3; they are plain ints, so nothing limits a value to these four.
     */
    class ConnectivityType {

        // Network is Off
        public static final int NETWORK_OFF = 0;

        // WIFI is Connected
        public static final int WIFI = 1;

        // 3G Connected
        public static final int CELLULAR_3G = 2;

        // 4G Connected
        public static final int CELLUALR_4G = 3;
    }

    boolean shouldCheckExternalSites();

    JsonElement printCert(X509Certificate[] certChain);

    void logException(Throwable e);

    String getMitmSiteDomain();

    List<IExternalMitmSite> getExternalMitmSites();

    void addConnectionData(JsonObject data, ICaptiveResult result);

    JsonObject addDefaultConnectionData(JsonObject data, ICaptiveResult result);

    JsonObject addDefaultConnectionData(JsonObject data);

    boolean getBooleanKey(String key);

    int getConnectivityType();

    ICaptiveResult isCaptive(List<DeviceProperty> props, String responseString);
}
