/*
 * Turns connectivity broadcasts into callbacks for a set of registered network listeners.
 * onReceive drops VPN and Bluetooth events and reports peer-to-peer Wi-Fi. It then offers the
 * system's active network, and failing that the broadcast's own network, to updateActiveNetwork.
 * If neither is connected or connecting, listeners hear of a lost connection. updateActiveNetwork
 * compares against the remembered activeNetwork to decide whether to announce a network change and
 * fresh DNS servers, and it starts a background captive-portal check on Wi-Fi.
 */
package com.velrino.vpnsdk.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.utils.HttpUtils;
import com.velrino.vpnsdk.interfaces.NetworkListener;
import com.velrino.vpnsdk.log.LogController;
import com.velrino.vpnsdk.utils.AppExecutors;
import com.velrino.vpnsdk.utils.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectivityReceiver";
    /**
     * A HashSet, so a listener added twice is held once; every access locks on the set itself.
     */
    private final Set<NetworkListener> listeners = new HashSet<>();
    /**
     * Last network accepted by updateActiveNetwork; it is only ever reassigned, never reset, so
     * after a loss the next network is compared with the one seen before it.
     */
    private NetworkInfo activeNetwork = null;


    public ConnectivityReceiver(NetworkListener listener) {
        addListener(listener);
    }

    void addListener(NetworkListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    boolean removeListener(NetworkListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    /**
     * Yields false only when some listener that has network state reports not connected; listeners
     * without state, listeners that throw and an empty set all leave it true.
     */
    boolean allListenersConnected() {
        synchronized (listeners) {
            for (NetworkListener listener : listeners) {
                try {
                    if (listener.haveNetworkState() && !listener.isConnected()) {
                        return false;
                    }
                } catch (Throwable ignored) {
                }
            }
            return true;
        }
    }

    /**
     * Each notify method calls every listener under the set's lock and swallows any Throwable, so
     * one failing listener does not stop the rest.
     */
    private void notifyConnectionLost() {
        synchronized (listeners) {
            for (NetworkListener listener : listeners) {
                try {
                    listener.onConnectionLost();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private void notifyP2PWifiConnected() {
        synchronized (listeners) {
            for (NetworkListener listener : listeners) {
                try {
                    listener.onP2PWifiConnected();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private void notifyCaptivePortalDetected() {
        synchronized (listeners) {
            for (NetworkListener listener : listeners) {
                try {
                    listener.onCaptivePortalDetected();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private void notifyDnsChanged(List<String> servers) {
        synchronized (listeners) {
            for (NetworkListener listener : listeners) {
                try {
                    listener.onDnsChanged(servers);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private void notifyNetworkChange(Context context) {
        synchronized (listeners) {
            for (NetworkListener listener : listeners) {
                try {
                    listener.onNetworkChange(context);
                } catch (Throwable ignored) {
                }
            }
        }
    }


    /**
     * Returns false only for a null network or one that is not connected or connecting, which lets
     * onReceive try another; every other input counts as handled and returns true.
     */
    boolean updateActiveNetwork(final Context context, final ConnectivityManager cm, final NetworkInfo info, boolean sameConfig) {
        if (info == null)
            return false;

        if (!info.isConnectedOrConnecting())
            return false;

        if (activeNetwork == null) {
            UrlReputationSdk.LogD(TAG, "New active network (connected, previous == null) " + info.toString());
            notifyNetworkChange(context);
            activeNetwork = info;
            checkCaptivePortal(context);
            // On the first network, DNS servers are refreshed only when some listener reported
            // itself disconnected.
            if (!sameConfig) {
                Utils.clearDnsServers();
                notifyDnsChanged(Utils.getDnsServers(context));
            }
            return true;
        }
        // With sameConfig true and an equal network nothing is announced; with sameConfig false
        // even an equal network takes the full change path below.
        if (sameConfig && Utils.isEqualNetwork(activeNetwork, info)) {
            UrlReputationSdk.LogD(TAG, "Same active network: " + info.toString());
            return true;
        }

        notifyNetworkChange(context);

        // Broadcast addresses reach LogController only on this path, not for the first network.
        int[] broadcastIps = Utils.getBroadcastAddresses(context);
        if (broadcastIps != null) {
            LogController.setBroadcastIPs(broadcastIps);
        }
        UrlReputationSdk.LogD(TAG, "New active network: " + info.toString());
        // The server list is cleared, fetched again and sent to listeners before activeNetwork is
        // replaced.
        Utils.clearDnsServers();
        notifyDnsChanged(Utils.getDnsServers(context));
        activeNetwork = info;
        checkCaptivePortal(context);
        return true;

    }

    /**
     * Only Wi-Fi is probed; the HTTP check runs on a background executor, so the captive-portal
     * callback arrives on that thread, and only a suspected portal notifies.
     */
    private void checkCaptivePortal(final Context context) {
        if (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI)
            return;
        AppExecutors.submitBackground(new Runnable() {
            @Override
            public void run() {

                HttpUtils.CaptivePortalStatus status = HttpUtils.checkInternetConnection();
                switch (status) {
                    case ConnectionFailed:
                        UrlReputationSdk.LogD(TAG, "checkForCaptivePortal: connection failed");
                        break;
                    case NoCaptivePortal:
                        UrlReputationSdk.LogD(TAG, "checkForCaptivePortal: no captive portal detected");
                        break;
                    case CaptivePortalSuspected:
                        UrlReputationSdk.LogD(TAG, "checkForCaptivePortal: captive portal suspected");
                        notifyCaptivePortalDetected();
                        break;
                }
            }
        });

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            return;

        // May be null, in which case the VPN, Bluetooth and P2P checks are skipped.
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // ignore VPN and Bluetooth
        if (info != null && (info.getType() == ConnectivityManager.TYPE_VPN || info.getType() == ConnectivityManager.TYPE_BLUETOOTH))
            return;

        UrlReputationSdk.LogD(TAG, "got: " + describeBundle(intent.getExtras()));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            UrlReputationSdk.LogW(TAG, "onReceive: failed to get ConnectivityManager");
            return;
        }
        // A P2P Wi-Fi connection returns here without updating activeNetwork or DNS.
        if (info != null && info.isConnectedOrConnecting() && Utils.isP2PWifiConnection(cm, info)) {
            UrlReputationSdk.LogW(TAG, "onReceive: P2P connection detected");
            notifyP2PWifiConnected();
            return;
        }

        // Read before updateActiveNetwork runs, so it reflects listener state from before this
        // broadcast.
        boolean sameConfig = allListenersConnected();

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        // The system's active network takes precedence; the broadcast's network is tried only when
        // the active one is null or not connecting.
        if (updateActiveNetwork(context, cm, activeNetworkInfo, sameConfig))
            return;

        if (updateActiveNetwork(context, cm, info, sameConfig))
            return;

        if (activeNetworkInfo != null) {
            UrlReputationSdk.LogV(TAG, "Network disconnected: " + activeNetworkInfo);
        } else
            UrlReputationSdk.LogV(TAG, "no network");

        // Reached when neither network is connected or connecting.
        notifyConnectionLost();
        Utils.clearDnsServers();

    }


    /**
     * Joins extras as key=value pairs separated by ", " and drops the trailing separator; a null
     * or empty bundle gives an empty string, and {a=1, b=null} gives "a=1, b=null" in keySet
     * order.
     */
    public static String describeBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object val = bundle.get(key);
                sb.append(key).append("=").append(val == null ? "null" : val.toString()).append(", ");
            }
        }
        int length = sb.length();
        if (length >= 2)
            sb.delete(length - 2, length);
        return sb.toString();
    }
}
