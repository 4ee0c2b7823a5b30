/*
 * Builds an AbstractMtpHttpClient from an OkHttp builder, a uuid, a base URL and NetworkUtils
 * through a factory that hides construction failures.
 */
package com.gallarix.core.common.http;

import okhttp3.OkHttpClient;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.NetworkUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class WookieHttpClient extends AbstractMtpHttpClient {

    /**
     * Returns null instead of throwing when the key-management, algorithm or certificate setup in
     * the constructor fails, so callers must check for null.
     */
    public static WookieHttpClient create(OkHttpClient.Builder clientBuilder, String uuid, String baseUrl, NetworkUtils networkUtils) {
        WookieHttpClient result = null;
        try {
            result = new WookieHttpClient(clientBuilder, uuid, baseUrl, networkUtils);
        }
        catch (Exception e) {
            LogFacade.logError("Error occurred while creating wookie client", e);
        }

        return result;
    }

    private WookieHttpClient(OkHttpClient.Builder clientBuilder, String uuid, String baseUrl, NetworkUtils networkUtils) throws KeyManagementException, NoSuchAlgorithmException, CertificateException {
        // Passes true as the fixed last argument to the base constructor.
        super(clientBuilder, uuid, baseUrl, networkUtils, true);
    }
}
