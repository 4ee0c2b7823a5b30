/*
 * Connects the native URL-filtering and network layer to the Android app by implementing both the
 * resolver and network-listener callbacks, most of which are empty or return null or false. The
 * callbacks with bodies do three things: they turn native events into app broadcasts sent from a
 * new thread, map a Linux uid to a package name through PackageManager, and refresh country data
 * through URLFInfo when the network changes. A volatile static flag is shared across threads
 * through package-level accessors.
 */
package com.velrino.urlrsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.velrino.urlrsdk.manager.URLFInfo;
import com.velrino.urlrsdk.model.ActionResolver;
import com.velrino.urlrsdk.model.DomainAction;
import com.velrino.vpnsdk.interfaces.NetworkListener;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

@Keep
@SuppressWarnings("WeakerAccess")
public class DomainActionResolver implements ActionResolver, NetworkListener {
    private static final String TAG = "DomainActionResolver";

    /**
     * Dotted-quad address that getBlockedIp splits into its numeric parts.
     */
    private static final String BLOCKED_IP = "203.0.113.10";
    /**
     * Volatile so a value written by setUseOpenphish on one thread is seen by readers on other
     * threads without locking.
     */
    private static volatile boolean useOpenphish = false;

    /**
     * Splits BLOCKED_IP on dots and decodes each part into the next array slot, so a four-part
     * address yields four ints in written order; a new array is built on every call.
     */
    public static int[] getBlockedIp() {
        int[] res = new int[4];
        String[] ips = BLOCKED_IP.split("\\.");
        int i = 0;
        for (String ip : ips) {
            res[i++] = Integer.decode(ip);
        }
        return res;
    }

    static void setUseOpenphish(boolean enable) {
        useOpenphish = enable;
        UrlReputationSdk.LogD(TAG, "setUseOpenphish: " + enable);
    }

    static boolean getUseOpenphish() {
        return useOpenphish;
    }

    /**
     * DNS changes, dropped connections, captive portals and the other network callbacks below are
     * ignored, and isConnected and haveNetworkState always report false.
     */
    @Override
    public void onDnsChanged(List<String> dns) {
    }

    @Override
    public boolean isConnected() { return false; }

    @Override
    @Keep
    public void onConnectionDropped(String host, String ip, boolean icmp, int port) {
    }

    @Override
    public void onCaptivePortalDetected() {
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onP2PWifiConnected() {
    }

    @Override
    @Keep
    public void onMimSuspicion(String host, int port, String ip, int uid) {
    }

    @Override
    public boolean haveNetworkState() { return false; }

    /**
     * Returns null for every domain, as getActionForURL does for every URL.
     */
    @Override
    @Keep
    public DomainAction getActionForDomain(String requestedUrl,
                                           ArrayList<String> cats,
                                           int uid,
                                           boolean https
                                          ) {

        return null;
    }

    @Override
    @Keep
    public String getActionForURL(String contentType,
                                  String requestedUrl,
                                  String method,
                                  String eTag,
                                  boolean isDownload,
                                  int uid
                                 ) {

        return null;
    }

    @Override
    @Keep
    public String getSSLBlockedPage(String domain, int uid) { return null; }

    @Override
    @Keep
    public boolean downloadCRL(String requestUrl, String destFileName) { return false; }

    @Override
    @Keep
    public String suspiciousDownload(String signature, String sampleId, String tmpFileName, ArrayList<String> risks, int uid) { return null; }

    @Override
    public void onNetworkChange(Context ctx) {
        // Runs on each network change, but URLFInfo returns early when the MCC equals the last one
        // it matched.
        URLFInfo.loadCountryFromMcc(ctx);
    }

    @Override
    @Keep
    public String getPackageName(int uid) {
        return DomainActionResolver.getPackage(uid);
    }

    @Override
    @Keep
    public void loopbackDetected() {
        // The broadcast goes out from a new thread so the caller does not wait; the try covers
        // only creating and starting that thread, not the work inside run.
        try {
            Thread t = new Thread() {
                @Override
                public void run() {
                    Intent i = new Intent("com.velrino.urlrsdk.ACTION_LOOPBACK_EVENT");
                    UrlReputationSdk.getContext().sendBroadcast(i);
                }
            };
            t.start();
        } catch (Throwable e) {
            return;
        }
    }

    @Override
    @Keep
    public void blockEvent(final String domain, final long id) {
        // Same pattern as loopbackDetected, adding the domain and id as extras; both are final so
        // the anonymous thread can capture them.
        try {
            Thread t = new Thread() {
               @Override
               public void run() {
                   Intent i = new Intent("com.velrino.urlrsdk.ACTION_BLOCK_EVENT");
                   i.putExtra("com.velrino.urlrsdk.ACTION_BLOCK_EVENT_DOMAIN", domain);
                   i.putExtra("com.velrino.urlrsdk.ACTION_BLOCK_EVENT_ID", id);
                   UrlReputationSdk.getContext().sendBroadcast(i);
               }
            };
            t.start();
        } catch (Throwable e) {
            return;
        }
    }

    private static String getPackage(int uid) {
        String pkg = null;
        try {
            // A uid of zero or below is skipped and gives null.
            if (uid > 0) {
                Context ctx = UrlReputationSdk.getContext();
                PackageManager pm = ctx.getPackageManager();
                pkg = pm.getNameForUid(uid);
                if (!TextUtils.isEmpty(pkg)) {
                    // For apps sharing a user id, getNameForUid returns a name followed by a colon
                    // and the uid, so only the part before the first colon is kept.
                    pkg = pkg.split(":")[0];
                } else {
                    // Fallback when the uid has no name: scan installed applications and take the
                    // first one whose uid matches; with no match pkg stays empty or null.
                    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                    for (ApplicationInfo packageInfo : packages) {
                        if (uid == packageInfo.uid) {
                            pkg = packageInfo.packageName;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure yields null instead of an exception.
            return null;
        }
        return pkg;
    }

    private static String MD5_Hash(String s) {
        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(s.getBytes(),0,s.length());
        // Signum 1 keeps the digest positive; toString(16) drops leading zeros, so a digest
        // starting with a zero byte gives fewer than 32 hex characters.
        String hash = new BigInteger(1,m.digest()).toString(16);
        return hash;
    }

}
