/*
 * Host-side hooks for network state: two boolean queries, plus notices for lost connectivity, a
 * network change given the application context, a new DNS server list, a captive portal and a
 * peer-to-peer Wi-Fi link.
 */
package com.velrino.vpnsdk.interfaces;

import android.content.Context;

import java.util.List;

public interface NetworkListener {
    boolean isConnected();

    boolean haveNetworkState();

    void onConnectionLost();

    void onNetworkChange(Context applicationContext);

    void onDnsChanged(List<String> dnsServers);

    void onCaptivePortalDetected();

    void onP2PWifiConnected();
}
