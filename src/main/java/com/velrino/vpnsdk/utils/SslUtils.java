/*
 * Static helpers that parse and check certificates and generate AES keys and random bytes. A
 * certificate parsed from a base64 body can be checked against the platform's default trust store
 * and against a host name. Both checks report any failure as false instead of throwing.
 */
package com.velrino.vpnsdk.utils;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public class SslUtils {

    public static X509Certificate parseCertificate(String certBody) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Wraps the bare base64 body in PEM header and footer lines so CertificateFactory can read
        // it.
        byte[] certBytes = ("-----BEGIN CERTIFICATE-----\n" + certBody + "\n-----END CERTIFICATE-----\n").getBytes();
        Certificate ca = cf.generateCertificate(new ByteArrayInputStream(certBytes));
        return (X509Certificate)ca;
    }

    public static boolean isCertificateTrusted(X509Certificate ca){
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CAs.
            tmf.init((KeyStore)null);

            X509TrustManager x509Tm = (X509TrustManager)tmf.getTrustManagers()[0];
            X509Certificate[] theChain = new X509Certificate[]{ca};
            String authType = "RSA";
            // The certificate is checked alone, as a one-element chain with auth type 'RSA'; any
            // exception, including a rejection, becomes false.
            x509Tm.checkServerTrusted(theChain, authType);
        }
        catch (Exception e){
            return false;
        }
        return true;
    }

    public static boolean verifyHostname(String host, X509Certificate ca){

        try {
            StrictHostnameVerifier hostNameVerifier = new StrictHostnameVerifier();
            hostNameVerifier.verify(host, ca);
        }
        catch (Exception e){
            return false;
        }
        return true;
    }


    static public SecretKey generateAesKey(){
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            return keyGenerator.generateKey();
        }
        catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        // Reached only when AES is unavailable, in which case callers get null.
        return null;
    }

    /**
     * One SecureRandom is shared by every caller of nextRandomBytes, which fills the given array
     * in place.
     */
    private static SecureRandom random = new SecureRandom();

    static public void nextRandomBytes(byte[] bytes){
        random.nextBytes(bytes);
    }
}
