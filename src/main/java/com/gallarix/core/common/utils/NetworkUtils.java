package com.gallarix.core.common.utils;

import android.location.Location;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import javax.inject.Provider;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.http.IHttpResponse;
import com.gallarix.core.common.http.OkHttpResponse;
import com.gallarix.core.common.http.TrustAllHttpClient;
import com.gallarix.core.common.http.WookieHttpClient;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.dao.ThreatDao;
import com.gallarix.core.model.IExternalMitmSite;
import com.gallarix.core.shared.model.DeviceProperty;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common network utilities and Captive portal check.
 */
public class NetworkUtils implements INetworkUtils {

    /**
     * Fallback BSSID used when the connected BSSID cannot be read. All such reads share this one
     * cache key, and getMacAddress also returns it when interface listing throws.
     */
    public static final String BAD_BSSID = "02:00:00:00:00:00";

    // The system property gallarix.captiveCheckUrl points the captive check at another host (tests: loopback).
    private final String mCaptiveCheckUrl = System.getProperty("gallarix.captiveCheckUrl",
            "http://probe.example/wookie2.html");

    /**
     * SHA-256 hex of the exact expected check-page body. Only a byte-for-byte identical body
     * matches, so even an added trailing newline falls through to the marker checks in
     * isCaptiveContent.
     */
    private static final String CAPTIVE_TEST_RESPONSE_HASH = "d0a27314564b4e9ac19f7ca4531813e2906c836aad66455b3a7afff8fc84ed61";
    /**
     * This and the two markers below are searched for as plain substrings. A body that misses the
     * hash but still holds any one of them is marked tampered, not captive.
     */
    private static final String CAPTIVE_SCRIPT = "ZnVuY3Rpb24gYSgpe2FsZXJ0KCdMb3JlbSBpcHN1bSBkb2xvciBzaXQgYW1ldCwgY29uc2VjdGV0dXIgYWRpcGlzY2luZyBlbGl0LCBzZWQgZG8gZWl1c21vZCB0ZW1wb3IgaW5jaWRpZHVudCB1dCBsYWJvcmUgZXQgZG9sb3JlIG1hZ25hIGFsaXF1YS4gVXQgZW5pbSBhZCBtaW5pbSB2ZW5pYW0sIHF1aXMgbm9zdHJ1ZCBleGVyY2l0YXRpb24gdWxsYW1jbyBsYWJvcmlzIG5pc2kgdXQgYWxpcXVpcCBleCBlYSBjb21tb2RvIGNvbnNlcXVhdC4gRHVpcyBhdXRlIGlydXJlIGRvbG9yIGluIHJlcHJlaGVuZGVyaXQgaW4gdm9sdXB0YXRlIHZlbGl0IGVzc2UgY2lsbHVtIGRvbG9yZSBldSBmdWdpYXQgbnVsbGEgcGFyaWF0dXIuIEV4Y2VwdGV1ciBzaW50IG9jY2FlY2F0IGN1cGlkYXRhdCBub24gcHJvaWRlbnQsIHN1bnQgaW4gY3VscGEgcXVpIG9mZmljaWEgZGVzZXJ1bnQgbW9sbGl0IGFuaW0gaWQgZXN0IGxhYm9ydW0uJyl9Ow==";

    private static final String CAPTIVE_DIV = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod " +
            "tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco " +
            "laboris nisi ut aliquip ex ea commodo consequat.";

    private static final String CAPTIVE_COMMENT = "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat" +
            " nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.";

    /**
     * Key names of the connection data JSON; renaming any of them changes the reported format.
     */
    private static final String REDIRECT_URLS = "redirectURLs";
    private static final String CONNECTION_DATA = "ConnectionData";
    private static final String WIFI_DEFAULT_GATEWAY_IP = "wifiDefaultGatewayIP";
    private static final String MITM_DEFAULT_GATEWAY_IP = "mitmDefaultGatewayIP";
    private static final String IS_ARP_POISONING = "isArpPoisoning";
    private static final String IS_VPN = "isVPN";

    private static final String PAGE_CONTENT = "pageContent";
    private static final String TAMPERED = "tampered";

    private Provider<WookieHttpClient> mSecuredHttpClientProvider;
    private final Provider<TrustAllHttpClient> mInsecureMtpHttpClientProvider;

    WifiManager mWifiManager;
    CommonUtils mCommonUtils;
    ArpUtils mArpUtils;
    ConnectivityManager mConnectivityManager;

    ThreatDao mBasicThreatDao;
    GeoLocationUtils mGeoLocationUtils;

    DeviceSettings mPersistenceManager;
    FeatureFlags mFeatureFlagHandler;

    /**
     * Map of BSSID to last captive check time, NOT thread safe.
     * <p>
     * Note that last update time can be "null" this will mean a NEW unknown BSSID.
     */
    protected Map<String, Long> mNetworkConnectionsCache;


    /**
     * Counts requests, not redirects: the first GET plus up to 20 followed Location hops, so at
     * most 21 GETs per check.
     */
    private static final int MAX_REDIRECTS_COUNT = 21;

    private Provider<ITrackerUtils> mCrashTrackerUtilsProvider;


    /**
     * Default constructor.
     *
     * @param mainHttpClientProvider          HTTP client factory.
     * @param insecureMtpHttpClientProvider   MTPHttpClient.
     * @param wifiManager                     wifi manager.
     * @param commonUtils                     common utilities.
     * @param arpUtils                        arp utils.
     * @param mConnectivityManager            connectivity manager.
     * @param basicThreatDao                  threat dao.
     * @param mPersistenceManager             DeviceSettings.
     * @param builderProvider                 http client builder for the client without public key.
     */
    public NetworkUtils(Provider<WookieHttpClient> mainHttpClientProvider,
                        Provider<TrustAllHttpClient> insecureMtpHttpClientProvider,
                        WifiManager wifiManager, CommonUtils commonUtils, ArpUtils arpUtils,
                        ConnectivityManager mConnectivityManager,
                        ThreatDao basicThreatDao, GeoLocationUtils geoLocationUtils, DeviceSettings mPersistenceManager,
                        FeatureFlags featureFlagHandler, Provider<ITrackerUtils> crashTrackerUtilsProvider,
                        Provider<OkHttpClient.Builder> builderProvider) {

        // builderProvider is only used by getMtpHttpClientNoPublicKey, which builds a new client
        // on every call.
        this.builderProvider = builderProvider;
        mSecuredHttpClientProvider = mainHttpClientProvider;
        mInsecureMtpHttpClientProvider = insecureMtpHttpClientProvider;
        mWifiManager = wifiManager;
        mCommonUtils = commonUtils;
        mArpUtils = arpUtils;
        this.mConnectivityManager = mConnectivityManager;
        mBasicThreatDao = basicThreatDao;
        mGeoLocationUtils = geoLocationUtils;
        this.mPersistenceManager = mPersistenceManager;
        mFeatureFlagHandler = featureFlagHandler;
        // Starts empty, so every BSSID counts as due for a captive check until a result is stored
        // for it.
        mNetworkConnectionsCache = new HashMap<String, Long>();
        mCrashTrackerUtilsProvider = crashTrackerUtilsProvider;

    }

    /**
     * Check if the active network is a connected wifi network.
     *
     * @return true if device is currently connected to wifi
     */
    @Override
    public boolean isWifiConnected() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();

        boolean isWiFi = activeNetwork != null &&
                activeNetwork.isConnected() &&
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        return isWiFi;
    }


    @Override
    public int getConnectivityType() {

        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();

        // 2 = mobile, 1 = any other connected network, 0 = disconnected
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
        } else {
            return 0;
        }
    }


    /**
     * Logs each certificate and returns one JSON object per entry, in chain order. An empty chain
     * gives an empty array; a null chain throws from the for-each loop.
     */
    @Override
    public JsonArray printCert(X509Certificate[] chain) {
        JsonArray certData = new JsonArray();
        for (X509Certificate cert : chain) {
            LogFacade.logInfo("\tCertificate for: " + cert.getSubjectDN());
            LogFacade.logInfo("\tCertificate issued by: " + cert.getIssuerDN());
            LogFacade.logInfo("\tThe certificate is valid from " + cert.getNotBefore() + " to " + cert.getNotAfter());
            LogFacade.logInfo("\tCertificate SN# " + cert.getSerialNumber());
            LogFacade.logInfo("\tGenerated with " + cert.getSigAlgName());
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("SigAlgName", cert.getSigAlgName());
            jsonObject.addProperty("SigAlgOID", cert.getSigAlgOID());
            jsonObject.addProperty("Type", cert.getType());
            jsonObject.addProperty("SerialNumber", cert.getSerialNumber());
            jsonObject.addProperty("Version", cert.getVersion());
            jsonObject.addProperty("IssuerDN", cert.getIssuerDN().toString());
            jsonObject.addProperty("NotAfter", cert.getNotAfter().toString());
            jsonObject.addProperty("NotBefore", cert.getNotBefore().toString());
            jsonObject.addProperty("SubjectDN", cert.getSubjectDN().toString());
            certData.add(jsonObject);
        }
        return certData;
    }

    /**
     * Return the BSSID and SSID of the current wifi connection.
     *
     * @return the network data as a json string.
     */
    public String getVpnMitigationNetworkData(){
        // Any exception, such as a null WifiInfo, is caught and logged, and whatever was added so
        // far is returned. With no wifi manager the result is the empty object string.
        JsonObject networkData = new JsonObject();
        try {
            if (mWifiManager == null) {
                // no wifi manager - should not happen
                return networkData.toString();
            }

            // get the current wifi connection info
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            networkData.addProperty("BSSID", wifiInfo.getBSSID());
            networkData.addProperty("ssid", getConnectedWifiSsid(wifiInfo));

        } catch (Exception e) {
            LogFacade.logWarningWithThrowable("Could not collect vpn mitigation wifi network data.", e);
        }

       return networkData.toString();
    }

    /**
     * Returns wifi details.
     *
     * @return JsonObject with wifi details:
     * BSSID, MacAddress, SSID, HiddenSSID, IpAddress,
     * LinkSpeed, NetworkId, Rssi, SupplicantState
     */
    @Override
    public JsonObject getWifiDetails() {
        // Location is added even when WifiInfo is null, as long as the setting allows it;
        // exceptions leave a partially filled object.
        JsonObject wifiDetails = new JsonObject();

        //check if wifi manager is null
        if (mWifiManager == null) {
            return wifiDetails;
        }

        try {

            // get the current wifi connection info
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

            if (wifiInfo != null) {
                wifiDetails.addProperty("BSSID", wifiInfo.getBSSID());
                // The MAC comes from the network interfaces, not from WifiInfo.
                wifiDetails.addProperty("MacAddress", getMacAddress());
                wifiDetails.addProperty("SSID", getConnectedWifiSsid(wifiInfo));
                wifiDetails.addProperty("HiddenSSID", wifiInfo.getHiddenSSID());
                // Raw int as WifiInfo reports it, not a dotted address string.
                wifiDetails.addProperty("IpAddress", wifiInfo.getIpAddress());
                wifiDetails.addProperty("LinkSpeed", wifiInfo.getLinkSpeed());
                wifiDetails.addProperty("NetworkId", wifiInfo.getNetworkId());
                wifiDetails.addProperty("Rssi", wifiInfo.getRssi());
                wifiDetails.addProperty("SupplicantState", wifiInfo.getSupplicantState() != null ?
                        wifiInfo.getSupplicantState().toString() : null);
            }

            //Add geo location information
            if(mPersistenceManager.shouldCollectGeoLocation()) {
                wifiDetails.add("location", getGeoLocation());
            }
        } catch (Exception e) {
            LogFacade.logWarningWithThrowable("Could not collect wifi network data.", e);
        }

        return wifiDetails;
    }

    /**
     * Converts WifiInfo to JsonObject
     *
     * @return JsonObject with wifi details:
     * BSSID, MacAddress, SSID, HiddenSSID, IpAddress,
     * LinkSpeed, NetworkId, Rssi, SupplicantState
     */
    public JsonObject wifiInfoToJson(WifiInfo wifiInfo) {
        // Same fields as getWifiDetails, but with no geo location and no exception handling.
        JsonObject wifiDetails = new JsonObject();

        if (wifiInfo != null) {
            wifiDetails.addProperty("BSSID", wifiInfo.getBSSID());
            wifiDetails.addProperty("MacAddress", getMacAddress());
            wifiDetails.addProperty("SSID", getConnectedWifiSsid(wifiInfo));
            wifiDetails.addProperty("HiddenSSID", wifiInfo.getHiddenSSID());
            wifiDetails.addProperty("IpAddress", wifiInfo.getIpAddress());
            wifiDetails.addProperty("LinkSpeed", wifiInfo.getLinkSpeed());
            wifiDetails.addProperty("NetworkId", wifiInfo.getNetworkId());
            wifiDetails.addProperty("Rssi", wifiInfo.getRssi());
            wifiDetails.addProperty("SupplicantState", wifiInfo.getSupplicantState() != null ?
                    wifiInfo.getSupplicantState().toString() : null);
        }

        return wifiDetails;
    }

    /**
     * Android may wrap the SSID in double quotes. Every quote is removed, including any inside the
     * name itself. A null WifiInfo gives null.
     */
    public String getConnectedWifiSsid(WifiInfo wifiInfo) {
        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            if (StringUtils.isNotEmpty(ssid)) {
                ssid = ssid.replaceAll("\"", "");
            }
        }

        return ssid;
    }

    /**
     * Get connected wifi bssid.
     *
     * @return bssid as string, BAD_BSSID if it is empty or could not be read.
     */
    private String getConnectedWifiBssid() {
        String connectedWifiBssid = null;
        // A null wifi manager or a failed read leaves the value null before the check below.
        try {
            // get the current wifi connection
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                connectedWifiBssid = wifiInfo.getBSSID();
            }
        } catch (Exception ex) {
            LogFacade.logWarningWithThrowable("getConnectedWifiBssid: " + "got ex on get bssid", ex);
        }

        if (StringUtils.isEmpty(connectedWifiBssid)) {
            LogFacade.logWarning("getConnectedWifiBssid: got empty bssid");
            connectedWifiBssid = BAD_BSSID;
        }

        return connectedWifiBssid;
    }

    /**
     * Result of captive check.
     */
    public static class CaptiveResult implements ICaptiveResult {

        private boolean mCaptive;
        private boolean mNetworkError;
        private String mErrorMessage;
        private ArrayList<String> mRedirectUrls;
        private String mPageContent;
        private boolean mTampered;

        @Override
        public void setRedirectUrls(ArrayList<String> redirectUrls) {
            this.mRedirectUrls = redirectUrls;
        }

        @Override
        public ArrayList<String> getRedirectUrls() {
            return mRedirectUrls;
        }

        @Override
        public void setPageContent(String pageContent) {
            this.mPageContent = pageContent;
        }

        @Override
        public String getPageContent() {
            return mPageContent;
        }

        public void setCaptive(boolean captive) {
            this.mCaptive = captive;
        }

        @Override
        public boolean isCaptive() {
            return mCaptive;
        }

        public void setErrorMessage(String error) {
            mErrorMessage = error;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public void setNetworkError(boolean networkError) {
            mNetworkError = networkError;
        }

        @Override
        public boolean isNetworkError() {
            return mNetworkError;
        }

        public void setTampered(boolean tampered) {
            mTampered = tampered;
        }

        @Override
        public boolean isTampered() { return mTampered; }

        @Override
        public String toString() {
            return "Captive: " + mCaptive + ", networkError: " + mNetworkError + ", errorMessage: " + mErrorMessage +
                    " redirectUrls: " + mRedirectUrls +
                    " , content: " + mPageContent;
        }

    }

    /**
     * Checks the captive check site when wifi is connected and a check is due for the current bssid.
     *
     * @return CaptiveResult that wraps the captive portal result.
     */
    @Override
    public CaptiveResult isCaptiveNetwork() {
        // A check that is skipped because wifi is down or no check is due returns a non-captive
        // result with no error and a null redirect list, and the BSSID cache is left unchanged.
        CaptiveResult captiveResult;

        if (isWifiConnected() && timeToCheckCaptive()) {
            // The timestamp makes each request URL distinct, so an intermediate cache cannot
            // answer with a stored copy.
            String url = mCaptiveCheckUrl + "?date=" + new Date().getTime();
            captiveResult = isCaptiveNetwork(url);
        } else {
            captiveResult = new CaptiveResult();
            captiveResult.setCaptive(false);
        }

        return captiveResult;
    }

    /**
     * Use HTTP get to check if captive portal.
     *
     * @param startURL URL to check.
     * @return CaptiveResult that wraps the captive portal result.
     */
    private CaptiveResult isCaptiveNetwork(String startURL) {
        return isCaptiveNetwork(startURL, new ArrayList<String>());
    }

    /**
     * Use HTTP get to check if captive portal.
     *
     * @param startURL URL to check.
     * @param urlList  array list of urls previously visited
     * @return CaptiveResult that wraps the captive portal result.
     */
    private CaptiveResult isCaptiveNetwork(String startURL, ArrayList<String> urlList) {

        LogFacade.logVerbose("starting isCaptiveNetwork startURL:", startURL);
        CaptiveResult captiveResult = new CaptiveResult();
        // The same list is filled by the loop below, so the result ends up listing every URL
        // visited, including one whose request failed.
        captiveResult.setRedirectUrls(urlList);
        Response response = null;

        try {
            String nextURL = startURL;
            int redirectCounter = 0;

            // Go through up to MAX_REDIRECTS_COUNT redirects, following the location header
            while (!StringUtils.isEmpty(nextURL) && redirectCounter < MAX_REDIRECTS_COUNT) {
                // Counted and recorded before the request is sent, so a URL that throws still
                // appears in the redirect list.
                redirectCounter++;
                urlList.add(nextURL);
                LogFacade.logVerbose("About to connect to:", nextURL);
                response = mInsecureMtpHttpClientProvider.get().get(nextURL, null);

                // Location is read before the status is checked but is only followed on 2xx or 3xx
                // codes.
                String redirectUrl = getLocationURLFromHeader(response);
                LogFacade.logVerbose("got redirect url:", redirectUrl);

                int responseCode = response.code();
                LogFacade.logInfo("Response code: " + responseCode);

                // 3xx responses are treated as reachable, and their bodies go through the content
                // check as well. Each checked hop overwrites the stored page content, so the last
                // body read is the one kept.
                if ((200 <= responseCode && responseCode < 400)) {
                    //getting the content of the page
                    if (response.isSuccessful()) {
                        try {
                            isCaptiveContent(captiveResult, response.body().string());
                        } catch (Exception e) {
                            // An unreadable body is taken as captive, and the loop stops at once.
                            captiveResult.setCaptive(true);
                            String errorMessage = "Could not read response content. Response code: " + responseCode;
                            LogFacade.logWarning(errorMessage);
                            captiveResult.setErrorMessage(errorMessage);
                            break;
                        }
                    }

                    response.close();
                    // The loop condition decides whether this next hop is followed.
                    nextURL = redirectUrl;

                } else {
                    // Any code outside 200-399 ends the walk as a network error, not as captive.
                    String errorMessage = "Failed to check captive, got error response code: " + responseCode;
                    LogFacade.logWarning(errorMessage);
                    captiveResult.setErrorMessage(errorMessage);
                    captiveResult.setNetworkError(true);
                    break;
                }
            }

        } catch (Exception e) {
            // An exception clears any captive flag set by an earlier hop.
            LogFacade.logWarningWithThrowable("Failed to check captive. ", e);
            captiveResult.setErrorMessage(getMessage(e));
            captiveResult.setCaptive(false);
            captiveResult.setNetworkError(true);
            logException(e);
        } finally {
            // Closes the last response on every exit, including the break paths.
            if (response != null) {
                response.close();
            }
        }

        // Runs on every outcome. Error results are not captive, so they also stamp the BSSID with
        // the current time.
        captiveResult = updateConnectionCacheWithCaptiveCheck(captiveResult);

        return captiveResult;
    }

    private String getLocationURLFromHeader(Response response) {
        String location = response.header("Location");
        if (StringUtils.isEmpty(location)) {
            // In some cases the header spells "location" in small caps
            location = response.header("location");
        }
        return location;
    }

    /**
     * The order matters: empty body first, then an exact hash match, then the marker search. A
     * result is captive only when the body is non-empty, differs from the expected hash, and holds
     * none of the three markers. For example, a login page without the markers is captive, while
     * the expected page with an injected script is tampered. The body is stored before any check,
     * even when empty.
     */
    private void isCaptiveContent(CaptiveResult captiveResult, String responseBody)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        captiveResult.setPageContent(responseBody);

        if (StringUtils.isEmpty(responseBody)) {
            LogFacade.logInfo("The content is empty");
            captiveResult.setErrorMessage("The content is empty");
            captiveResult.setCaptive(false);
            captiveResult.setNetworkError(true);

        } else if (CAPTIVE_TEST_RESPONSE_HASH.equals(mCommonUtils.sha256(responseBody))) {
            LogFacade.logVerbose("The content is identical, this is not a captive site");

        } else if (!responseBody.contains(CAPTIVE_SCRIPT)
                && !responseBody.contains(CAPTIVE_DIV)
                && !responseBody.contains(CAPTIVE_COMMENT)) {
            LogFacade.logInfo("The content is completely different, this is a captive site");
            captiveResult.setCaptive(true);

        } else {
            LogFacade.logInfo("Captive check tampered. At least one of the tokens exists - this is not a captive site");
            captiveResult.setTampered(true);
        }
    }

    @Override
    public CaptiveResult isCaptive(List<DeviceProperty> networkData, String url) {
        // Runs the full redirect walk from url, so the BSSID cache is updated as in the periodic
        // check.
        CaptiveResult captiveResult = isCaptiveNetwork(url);
        if (captiveResult.getErrorMessage() != null) {
            LogFacade.logInfo("Could not decide if user is using walled garden connection");
        }
        return captiveResult;
    }

    /**
     * Checks if the following response is captive
     *
     * @param networkData network data properties
     * @param response MTP http response
     * @param mitmCheckUrl url
     * @return the result
     */
    @Override
    public CaptiveResult isCaptive(List<DeviceProperty> networkData, IHttpResponse response, String mitmCheckUrl) {
        // A 3xx response with a Location is followed through the redirect walk; any other response
        // has its own body checked, with mitmCheckUrl as the only listed URL.
        CaptiveResult captiveResult = checkCaptiveRedirect(response, mitmCheckUrl);

        // Only the redirect branch goes through isCaptiveNetwork, so this body-only branch leaves
        // the BSSID cache untouched.
        if (captiveResult == null) {
            ArrayList<String> urlList = new ArrayList<>();
            urlList.add(mitmCheckUrl);

            captiveResult = new CaptiveResult();
            captiveResult.setRedirectUrls(urlList);

            try {
                isCaptiveContent(captiveResult, response.body());
            } catch (Exception e) {
                LogFacade.logWarningWithThrowable("failed to get content from http response", e);
                // As in the redirect walk, an unreadable body counts as captive.
                captiveResult.setCaptive(true);
                String errorMessage = "Could not read response content. " + getMessage(e);
                captiveResult.setErrorMessage(errorMessage);
            }
        }

        return captiveResult;
    }

    /**
     * @param response HTTP response to check redirection
     * @param siteUrl  - results url
     * @return CaptiveResult if got redirect or null if didnt get redirect
     */
    private CaptiveResult checkCaptiveRedirect(IHttpResponse response, String siteUrl) {
        // Returns null for non-3xx codes, a missing or empty Location, or any exception, which
        // tells the caller to check the body directly. Only the first Location value is used.
        CaptiveResult captiveResult = null;
        try {
            int responseCode = response.code();

            if (300 <= responseCode && responseCode < 400) {

                String redirectUrl = null;
                List<String> locations = response.headers().values("Location");
                if (CollectionUtils.isEmpty(locations)) {
                    // In some cases the header spells "location" in small caps
                    locations = response.headers().values("location");
                }
                if (CollectionUtils.isNotEmpty(locations)) {
                    redirectUrl = locations.get(0);
                    LogFacade.logVerbose("Got url:", redirectUrl);
                    if (StringUtils.isNotEmpty(redirectUrl)) {
                        // follow the redirect and run the captive check from there
                        ArrayList<String> urlList = new ArrayList<>();
                        // The original site URL heads the list, followed by each hop from the
                        // redirect.
                        urlList.add(siteUrl);
                        captiveResult = isCaptiveNetwork(redirectUrl, urlList);
                    }
                }
            }
        } catch (Exception ex) {
            LogFacade.logWarningWithThrowable("failed to get location from header", ex);
        }
        return captiveResult;
    }

    /**
     * Check if we already know about the device's public key.
     *
     * @param publicKey String public key of the device.
     * @return true if its hash is found by the threat dao, false otherwise.
     */
    public boolean isWifiWhiteListPublicKey(String publicKey) {
        // Hashes the key string exactly as given. Returns false both when no matching certificate
        // threat exists and when hashing or lookup fails.
        try {
            // hash public key and check for this hash
            String publicKeyHash = mCommonUtils.sha256(publicKey);
            return mBasicThreatDao.hasCertificateThreat(publicKeyHash);
        } catch (Exception e) {
            LogFacade.logError(String.format("Error parsing public key: %s", publicKey), e);
        }
        return false;
    }

    /**
     * Utility function.
     *
     * @param content String the text to hash.
     * @return hex string which is a hash sha256 of the content.
     * @throws UnsupportedEncodingException if the content encoding is not supported
     * @throws NoSuchAlgorithmException if SHA-256 is not available
     */
    public String sha256(String content) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        return mCommonUtils.sha256(content);
    }

    /**
     * Data collection utility function.
     *
     * @return JSONObject - {@link com.google.gson.Gson} json with available geo location data.
     */
    public JsonObject getGeoLocation() {
        // Returns an empty object when no location is available. If a getter throws, fields read
        // before it keep their values and the rest keep -1 or "none".
        JsonObject geo = new JsonObject();
        JsonObject extra = new JsonObject();

        Location location = mGeoLocationUtils.getBestLocation();

        if (location != null) {
            double lat = -1;
            double longitude = -1;
            float accuracy = -1;
            float bearing = -1;
            float speed = -1;
            long timediff = -1;
            String provider = "none";

            // get all geo data from location
            try {
                lat = location.getLatitude();
                longitude = location.getLongitude();
                // Age of the fix in milliseconds: a fix taken 5000 ms ago gives 5000.
                timediff = System.currentTimeMillis() - location.getTime();
                accuracy = location.getAccuracy();
                bearing = location.getBearing();
                speed = location.getSpeed();
                provider = location.getProvider();

                Bundle bundle = location.getExtras();
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        if (value != null) {
                            // Extras are stored as strings, whatever their type in the Bundle.
                            extra.addProperty(key, value.toString());
                        }
                    }
                }
            } catch (Exception e) {
                LogFacade.logError("geo error", e);
            }

            geo.addProperty("lat", lat);
            geo.addProperty("long", longitude);
            geo.addProperty("timeDelta", timediff);
            geo.addProperty("accuracy", accuracy);
            geo.addProperty("bearing", bearing);
            geo.addProperty("speed", speed);
            geo.addProperty("provider", provider);
            geo.add("extra", extra);
        }
        return geo;
    }

    String getDefaultGatewayIP() {
        // Requires a non-null wifi manager; the DHCP gateway arrives as an int and is converted to
        // text by ArpUtils.
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        return mArpUtils.IPStrFromInt(dhcpInfo.gateway);
    }

    /**
     * Updates connection cache.
     */
    public void updateConnectionChange() {
        // A new BSSID gets a null time, which forces the next captive check; a known BSSID keeps
        // its last check time. BAD_BSSID is always reset to null, so an unreadable network is
        // checked on every call.
        LogFacade.logVerbose("updateConnectionsCache");
        String connectedWifiBssid = getConnectedWifiBssid();

        if (BAD_BSSID.equals(connectedWifiBssid) || !mNetworkConnectionsCache.containsKey(connectedWifiBssid)) {
            // update cash with the NEW bssid and add to
            // a null last check time.
            // This will force captive portal check
            mNetworkConnectionsCache.put(connectedWifiBssid, null);
            LogFacade.logVerbose(String.format("updateConnectionsCache: enter new bssid [%s] to cache",
                    connectedWifiBssid));

        } else {
            LogFacade.logVerbose(String.format("updateConnectionsCache: bssid [%s] already exists",
                    connectedWifiBssid));
        }
    }

    /**
     * Update network cache for the current bssid last captive check time with Null,
     * so the next captive check is not skipped.
     */
    public void resetCurrentBssidTime() {
        LogFacade.logInfo("resetCurrentBssidTime");
        String connectedWifiBssid = getConnectedWifiBssid();

        // Null makes timeToCheckCaptive return true for this BSSID on the next call.
        mNetworkConnectionsCache.put(connectedWifiBssid, null);
    }

    /**
     * Update network cache with the captive check result:
     * a captive network gets a null check time, otherwise the current time is stored.
     *
     * @param captiveResult
     */
    private CaptiveResult updateConnectionCacheWithCaptiveCheck(CaptiveResult captiveResult) {
        // A captive result stores null, so the network is checked again on every call until it
        // passes. Any other result stores the current time and waits out the cache period.
        CaptiveResult retCode = null;
        if (captiveResult == null) {
            LogFacade.logWarning("updateConnectionCacheWithCaptiveCheck: got null CaptiveResult - skip");
            return retCode;
        }

        String connectedWifiBssid = getConnectedWifiBssid();

        if (captiveResult.isCaptive()) {
            LogFacade.logInfo("updateConnectionCacheWithCaptiveCheck: found captive network");
            mNetworkConnectionsCache.put(connectedWifiBssid, null);
        } else {
            LogFacade.logInfo("updateConnectionCacheWithCaptiveCheck: there is no captive");
            mNetworkConnectionsCache.put(connectedWifiBssid, System.currentTimeMillis());
        }

        retCode = captiveResult;

        return retCode;
    }


    /**
     * Check time to perform captive check.
     * <p>
     * Check presence of bssid in network cache and its last check time, check last time
     * agains current time with diff above threshold.
     *
     * @return true if we need to check captive, false otherwise
     */
    private boolean timeToCheckCaptive() {
        // Due when the BSSID is absent, has a null time, or its last time plus the cache period is
        // strictly before now. With last = 1,000,000 ms and a period of 600,000 ms, checks resume
        // only after 1,600,000 ms.
        boolean retval = true;

        String bssid = getConnectedWifiBssid();
        LogFacade.logVerbose("timeToCheckCaptive: bssid:", bssid);
        if (mNetworkConnectionsCache.containsKey(bssid)) {
            Long lastCheckTime = mNetworkConnectionsCache.get(bssid);
            if (lastCheckTime != null) {
                long now = System.currentTimeMillis();
                LogFacade.logVerbose("timeToCheckCaptive: [bssid = ",
                        bssid, "] [lastCheckTime = ",
                        mCommonUtils.formatDate(lastCheckTime.longValue()), "] [now = ", mCommonUtils.formatDate(now), "]");
                if ((lastCheckTime.longValue() + mPersistenceManager.getCaptiveCacheTimeMillis()) < now) {
                    retval = true;
                } else {
                    retval = false;
                }
            }
        }
        LogFacade.logInfo(String.format("timeToCheckCaptive = %s]", retval));
        return retval;
    }

    private void addBasicConnectionData(JsonObject connectionData) {
        // The stored value must be non-null, since equals is called on it below.
        String lastWifiDefaultGwIP = mPersistenceManager.getLastWifiDefaultGatewayIp();
        connectionData.addProperty(WIFI_DEFAULT_GATEWAY_IP, lastWifiDefaultGwIP);

        String gateway = getDefaultGatewayIP();
        connectionData.addProperty(MITM_DEFAULT_GATEWAY_IP, gateway);

        // Any difference between the stored wifi gateway and the current DHCP gateway is reported
        // as ARP poisoning.
        connectionData.addProperty(IS_ARP_POISONING, !lastWifiDefaultGwIP.equals(gateway));
        // String "true" or "false", or null below API 21.
        connectionData.addProperty(IS_VPN, isVpnConnected());
    }

    /**
     * Add connection data to the given event.
     *
     * @param data          Event json
     * @param captiveResult captive portal result
     */
    @Override
    public void addConnectionData(JsonObject data, ICaptiveResult captiveResult) {
        // captiveResult must be non-null, since its getters are called without a check.
        JsonObject connectionData = new JsonObject();
        addBasicConnectionData(connectionData);
        connectionData.addProperty(PAGE_CONTENT, captiveResult.getPageContent());
        connectionData.addProperty(TAMPERED, captiveResult.isTampered());

        ArrayList<String> redirectURLs = captiveResult.getRedirectUrls();
        if (redirectURLs != null) {
            Gson gson = new Gson();
            // Stored as a JSON-encoded string, not as a nested array.
            connectionData.addProperty(REDIRECT_URLS, gson.toJson(redirectURLs));
        }

        data.add(CONNECTION_DATA, connectionData);
    }

    @Override
    public JsonObject addDefaultConnectionData(JsonObject data) {
        return addDefaultConnectionData(data, null);
    }

    @Override
    public JsonObject addDefaultConnectionData(JsonObject data, ICaptiveResult captiveResult) {
        // Creates the event when it is null and keeps any existing ConnectionData object; tampered
        // is written only when a result is given.
        if (data == null) {
            data = new JsonObject();
        }

        if (!data.has(CONNECTION_DATA)) {
            data.add(CONNECTION_DATA, new JsonObject());
        }

        if (captiveResult != null) {
            data.getAsJsonObject(CONNECTION_DATA).addProperty(TAMPERED, captiveResult.isTampered());
        }

        return data;
    }

    /**
     * Check if VPN is connected.
     *
     * @return if VPN is being used, null below API 21.
     */
    public String isVpnConnected() {
        // Tri-state string. It is "true" when any network has VPN transport; NOT_VPN is only
        // logged and never changes the result.
        String isVpnConnected = null;
        if (Build.VERSION.SDK_INT >= 21) {
            boolean isVpnNetwork = false;
            Network[] networks = mConnectivityManager.getAllNetworks();
            LogFacade.logInfo(String.format("Network count: %s", networks.length));

            for (Network network : networks) {
                NetworkCapabilities caps = mConnectivityManager.getNetworkCapabilities(network);
                // A network that went away after the listing has no capabilities.
                if (caps == null) {
                    continue;
                }
                boolean hasTransportVpn = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                isVpnNetwork = isVpnNetwork || hasTransportVpn;
                boolean hasCapabilityNotVpn = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
                LogFacade.logInfo(String.format("[ %s ]: uses vpn: %s;  not vpn: %s", network.toString(), hasTransportVpn, hasCapabilityNotVpn));
            }
            isVpnConnected = isVpnNetwork ? "true" : "false";
        }
        return isVpnConnected;

    }

    @Override
    public IHttpResponse httpGet(String url, String[] cookies) throws IOException {
        Response httpResponse = getMtpHttpClient().get(url, null);
        return new OkHttpResponse(httpResponse);
    }

    /**
     * Creates a MTP http client without using a public key certificate.
     *
     * @param url     the requested url
     * @param cookies optional cookies to be used in the http request
     * @return IHttpResponse with the response from the client
     * @throws IOException if fails to send the request or read the response
     */
    @Override
    public IHttpResponse httpGetNoPublicKey(String url, String[] cookies) throws IOException {
        Response httpResponse = getMtpHttpClientNoPublicKey().get(url, cookies);
        return new OkHttpResponse(httpResponse);
    }

    @Override
    public WookieHttpClient getMtpHttpClient() {
        return mSecuredHttpClientProvider.get();
    }


    @Override
    public WookieHttpClient getMtpHttpClientNoPublicKey() {
        // A new client is built on every call, with this instance passed to it.
        return WookieHttpClient.create(builderProvider.get(), "GallaRixMobileSDK", null, this);
    }

    @Override
    public boolean getBooleanKey(String key) {
        // Unknown keys give false.
        boolean result = false;
        switch (key) {
            case "should_check_self_redirect":
                result = mFeatureFlagHandler.isEnabled("android.SYS-21882.mitm-check-self-redirect");
                break;

            // if more keys add here
        }
        return result;
    }

    @Override
    public boolean shouldCheckExternalSites() {
        return mFeatureFlagHandler.isEnabled("android-mitm-use-external-sites");
    }

    @Override
    public List<IExternalMitmSite> getExternalMitmSites() {
        return mPersistenceManager.getExternalMitmSites();
    }

    @Override
    public String headersListToString(List<String> headersList) {

        // Joins the headers with ";", so ["a", "b"] gives "a;b". A null or empty list gives "",
        // and a null entry is appended as "null".
        StringBuilder builder = new StringBuilder();
        if (headersList != null && headersList.size() > 0) {
            for (String header : headersList) {
                builder.append(header);
                builder.append(";");
            }
        }
        // Remove the trailing ";"
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }

    private String getMessage(Exception e) {

        // Returns null only for a null exception.
        String message = null;

        if (e != null) {
            message = e.getMessage();
            if (!StringUtils.isNotEmpty(message)) {
                message = e.toString();
            }
        }

        return message;
    }


    @Override
    public void logException(Throwable ex) {
        // no-op
    }

    /**
     * The first interface named wlan* or eth* decides the result, even when it has no hardware
     * address, which gives "". No matching interface also gives "", while an exception gives
     * BAD_BSSID.
     */
    public String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                String name = nif.getName().toLowerCase();
                if (name.startsWith("wlan") || name.startsWith("eth")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints a byte as unsigned two-digit upper-case hex, so -1 becomes
                        // "FF". The bytes {0x0A, 0x1B} give "0A:1B" after the trailing colon is
                        // removed.
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {
            LogFacade.logWarning("Failed to get device mac address");
            return BAD_BSSID;
        }
        return "";
    }

    @Override
    public String getMitmSiteDomain() {
        return "probe";
    }

    private Provider<OkHttpClient.Builder> builderProvider;
}
