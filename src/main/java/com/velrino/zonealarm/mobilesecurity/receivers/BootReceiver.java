/*
 * On boot it starts a full file threat scan on its own single-thread executor and refreshes the
 * malware-apps notification. It then starts URL filtering, or stops that function when the feature
 * is unsupported. The received intent is never inspected.
 */
package com.velrino.zonealarm.mobilesecurity.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Notifications.MalwareAppsNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;

import java.util.concurrent.Executors;

public class BootReceiver extends BroadcastReceiver {

    private final static String TAG = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        scanAfterBoot();
    }

    private void scanAfterBoot() {

        AppLogger.info(TAG + ", scanAfterBoot: run scan after the device has been booted");
        // The scan runs off the receiver's thread, and onReceive returns without waiting for it.
        Executors.newSingleThreadExecutor().submit(() -> runBootScan());

        //Apps Anti-malware
        ZaNotificationManager.getInstance().handleAction(new MalwareAppsNotification());

        startUrlFiltering();
    }

    /**
     * The status reported by checkAllFiles is ignored; only completion is logged.
     */
    private static void onBootScanFinished(int status) {
        AppLogger.info("Boot scan for files finished");
    }

    private static void runBootScan() {
        AppThreatManager.getInstance().checkAllFiles(status -> onBootScanFinished(status));
    }

    private void startUrlFiltering() {
        UrlFilteringManager manager = UrlFilteringManager.getInstance();
        // On unsupported devices, serviceIsNotSupportedStopFunctionality is called with this
        // class's simple name as the tag.
        if (manager.isOnpFeatureSupported()) {
            manager.startFilteringIfNeeded();
        } else {
            manager.serviceIsNotSupportedStopFunctionality(TAG);
        }
    }
}
