/*
 * Exposes AbstractMtpHttpClient through IHttpClient with connection retries turned off. Instances
 * come only from create, which logs and returns null when the TLS setup fails. A null
 * publicKeyPinning yields a client that uses system validation plus the whitelist.
 */
package com.gallarix.core.common.http;

import okhttp3.OkHttpClient;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.NetworkUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class MtpHttpClient extends AbstractMtpHttpClient implements IHttpClient {

    public static MtpHttpClient create(OkHttpClient.Builder clientBuilder, String userAgent, String publicKeyPinning,
                                       NetworkUtils nutils) {
        MtpHttpClient secureHttpClient = null;

        try {
            secureHttpClient = new MtpHttpClient(clientBuilder, userAgent, publicKeyPinning, nutils);
        } catch (Exception e) {
            LogFacade.logError("Error occurred while creating mtp client", e);
        }

        return secureHttpClient;
    }

    private MtpHttpClient(OkHttpClient.Builder clientBuilder, String userAgent, String pinnedKey, NetworkUtils nutils)
            throws KeyManagementException, NoSuchAlgorithmException, CertificateException {
        // Passing false turns off OkHttp's retry on connection failure.
        super(clientBuilder, userAgent, pinnedKey, nutils, false);
    }
}
