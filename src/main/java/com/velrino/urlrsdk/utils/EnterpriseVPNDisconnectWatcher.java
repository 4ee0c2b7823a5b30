/*
 * Listens for connectivity broadcasts and acts only when one reports a VPN network that is neither
 * connected nor connecting. It then waits one second on the main thread and asks
 * NetworkUtils.isVPNConnected again. If the VPN is still down, the receiver unregisters itself
 * from the SDK context before it sends the enterprise-VPN-disconnected broadcast. When
 * unregistering fails because another check already did it, nothing is sent, so each registration
 * produces at most one broadcast.
 */
package com.velrino.urlrsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.vpnsdk.dns.ConnectivityReceiver;

public class EnterpriseVPNDisconnectWatcher extends BroadcastReceiver {
    /**
     * Shared by all instances; the main looper runs every delayed re-check on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context c, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            return;

        UrlReputationSdk.LogD("EnterpriseVPNDisconnectWatcher", "got: " + ConnectivityReceiver.describeBundle(intent.getExtras()));

        final NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (info == null)
            return;

        // Events for non-VPN networks, and VPN events that are still up or coming up, return
        // before anything is scheduled.
        if (info.getType() != ConnectivityManager.TYPE_VPN)
            return;

        if (info.isConnectedOrConnecting())
            return;

        // Re-check after a short delay before reporting the VPN as gone
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Context c = UrlReputationSdk.getContext();
                                    if (!NetworkUtils.isVPNConnected(c)) {
                                        // Unregistering before the broadcast stops later
                                        // connectivity events from reaching this instance. An
                                        // earlier delayed check or start() may have done it.
                                        try {
                                            c.unregisterReceiver(EnterpriseVPNDisconnectWatcher.this);
                                        } catch (IllegalArgumentException alreadyUnregistered) {
                                            return;
                                        }
                                        c.sendBroadcast(new Intent("com.velrino.urlrsdk.ACTION_ENTERPRISE_VPN_DISCONNECTED"));
                                    }
                                }
                            }, 1000);

    }
}
