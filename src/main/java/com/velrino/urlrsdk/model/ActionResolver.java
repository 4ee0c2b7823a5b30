/*
 * Declares the callbacks an implementer supplies: getActionForDomain returns a DomainAction, the
 * URL, download and SSL-page methods return strings, downloadCRL returns a boolean, and the rest
 * report events and return nothing. @Keep on the interface and on every method keeps them from
 * being stripped or renamed by code shrinking.
 */
package com.velrino.urlrsdk.model;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public interface ActionResolver {

    @Keep
    DomainAction getActionForDomain(String domain, ArrayList<String> ips, int appUid, boolean enableDecryption);

    @Keep
    String getActionForURL(String ip, String url, String domain, String referrer, boolean is_https, int appUid);

    @Keep
    void blockEvent(String blockedUrl, long appUid);

    @Keep
    void loopbackDetected();

    @Keep
    String getPackageName(int uid);

    @Keep
    void onMimSuspicion(String appName, int port, String dest, int eventId);

    @Keep
    String suspiciousDownload(String url, String orignalUrl, String mimeType, ArrayList<String> uriList, int appUid);

    @Keep
    String getSSLBlockedPage(String domain, int uid);

    @Keep
    void onConnectionDropped(String err_msg, String domain, boolean is_http, int uid);

    @Keep
    boolean downloadCRL(String domain, String url);
}
