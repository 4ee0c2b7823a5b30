package com.velrino.vpnsdk.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.velrino.urlrsdk.UrlReputationSdk;

import java.util.concurrent.TimeUnit;

/**
 * A class that implements {@link android.service.notification.NotificationListenerService}.
 *
 * It snoozes system notifications whose title contains the configured keyword.
 */
@TargetApi(21)
public class NotificationListener extends NotificationListenerService {
    private static final String TAG = "NotificationListener";
    /**
     * A null keyword turns matching off, so nothing is snoozed until setTitleKeyword is called.
     * Every access locks the class.
     */
    private static String titleKeyword;

    /**
     * Set the title keyword to filter notifications by.
     *
     * @param keyword of title in notification
     */
    public static void setTitleKeyword(String keyword) {
        synchronized (NotificationListener.class) {
            NotificationListener.titleKeyword = keyword;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }

        if (isVpnNotification(sbn)) {
            UrlReputationSdk.LogD(TAG, "found VPN notification");
            // Above N_MR1 means API 26 or later, the first level that has snoozeNotification.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
                snoozeVpnNotification(sbn);
            }
        }
    }

    @Override
    public void onListenerConnected() {
        UrlReputationSdk.LogD(TAG, "onListenerConnected");
        // getActiveNotifications can fail when the listener is not fully bound. Any throwable
        // leaves sbns null and the scan is skipped.
        StatusBarNotification[] sbns = null;
        try {
            sbns = getActiveNotifications();
        } catch (Throwable e) {
        }

        if (sbns == null) {
            return;
        }

        // Handles notifications already showing when the listener connects, since
        // onNotificationPosted only sees new ones.
        for (StatusBarNotification sbn : sbns) {
            if (isVpnNotification(sbn)) {
                UrlReputationSdk.LogD(TAG, "found VPN notification");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
                    snoozeVpnNotification(sbn);
                }
            }
        }
    }

    @TargetApi(26)
    private void snoozeVpnNotification(StatusBarNotification sbn) {
        // Bundle.getString returns null when the title is missing or is a CharSequence that is not
        // a String. In that case nothing is snoozed.
        String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
        if (title == null) {
            return;
        }
        // 60 minutes is 3,600,000 ms. A notification posted again after that is matched and
        // snoozed again.
        snoozeNotification(sbn.getKey(), TimeUnit.MINUTES.toMillis(60));
        UrlReputationSdk.LogD(TAG, sbn.getPackageName() + ": " + title + ", snoozed");
    }

    static boolean isVpnNotification(StatusBarNotification sbn) {
        synchronized (NotificationListener.class) {
            if (titleKeyword == null) {
                return false;
            }

            // only system notifications
            if ((sbn.getPackageName().equals("android"))) {
                Notification notification = sbn.getNotification();
                if (notification.extras.containsKey(Notification.EXTRA_TITLE)) {
                    // Read as a CharSequence because titles can be styled text, not only String.
                    CharSequence title = (CharSequence) notification.extras.get(Notification.EXTRA_TITLE);
                    if (title != null && title.toString().contains(titleKeyword)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }


}
