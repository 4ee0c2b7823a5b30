package com.velrino.urlrsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.vpnsdk.dns.ConnectivityReceiver;
import com.velrino.vpnsdk.utils.Utils;

/**
 * Registered on the SDK context while interception is paused for a peer-to-peer Wi-Fi link. Once
 * the active network is no longer such a link, it unregisters itself and tells the listener.
 */
public class P2PWifiDisconnectWatcher extends BroadcastReceiver {
    public interface Listener {
        void onP2PWifiDisconnected();
    }

    private final Listener listener;

    public P2PWifiDisconnectWatcher(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            return;

        UrlReputationSdk.LogD("P2PWifiDisconnectWatcher", "got: " + ConnectivityReceiver.describeBundle(intent.getExtras()));

        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        if (active != null && active.isConnectedOrConnecting() && Utils.isP2PWifiConnection(cm, active))
            return;

        UrlReputationSdk.getContext().unregisterReceiver(this);
        listener.onP2PWifiDisconnected();
    }
}
