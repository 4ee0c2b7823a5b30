/*
 * Builds a notification about the currently connected Wi-Fi network from a CheckResult. The
 * constructor checks its inputs and the feature flag, leaving the state as not-to-send when any
 * check fails. Otherwise it takes the next rotating id from preferences and records the network
 * name and combined threat level. buildNotification picks the text from those two values and adds
 * a "More details" action. NotificationResult may then replace that action with a subscribe
 * action.
 */
package com.velrino.zonealarm.mobilesecurity.Notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import ru.megafon.antivzlom.R;

public class WifiConnectionNotification extends BaseNotification {
    private int securityType = 0;
    private String networkName = "";

    /**
     * Prepare a wifi connection notification for the current network.
     * The notification is not sent when the feature is not supported
     * or there is no information on the current network.
     * Notification ids rotate from 1100 up to 1998.
     *
     * @param context  current context
     * @param lastCheckResult information on current connected network
     */
    public WifiConnectionNotification(Context context, CheckResult lastCheckResult) {
        // The id stays -1 whenever the constructor returns early.
        super(-1);

        if (context == null) {
            state = DONT_SHOULD_SEND_NOTIFICATION;
            AppLogger.error("WifiConnectionNotification - context is null, returning");
            return;
        }

        // The feature is switched on or off by a boolean resource.
        if (!context.getResources().getBoolean(R.bool.send_wifi_notification_supported)) {
            state = DONT_SHOULD_SEND_NOTIFICATION;
            return;
        }

        if (lastCheckResult == null) {
            state = DONT_SHOULD_SEND_NOTIFICATION;
            AppLogger.warn("CheckResult is null, no information on current network");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName,Context.MODE_PRIVATE);
        // The stored value is the id to use now. For example, a stored 1998 gives id 1998 and
        // stores 1100 for the next notification.
        id = prefs.getInt(PreferenceKeys.wifiConnectivityNotificationIdKey, 1100);
        state = SHOULD_SEND_NOTIFICATION;
        networkName = lastCheckResult.getSsid();
        securityType = SecurityStatusManager.getInstance().getCombinedThreatLevel(lastCheckResult);

        int nextId = id + 1;
        // The wrap happens at 1999, so ids range from 1100 to 1998 and each new one replaces the
        // oldest.
        if (nextId == 1999) {
            nextId = 1100;
        }

        prefs.edit().putInt(PreferenceKeys.wifiConnectivityNotificationIdKey, nextId).commit();
    }

    @Override
    protected NotificationResult buildNotification(Context context) {

        String notificationText;

        // An exact match on this name uses a text without the network name.
        if ("unknown network name (network info failed)".equals(networkName)) {
            notificationText = context.getResources().getString(R.string.background_network_scan_event_with_android_o_changes);
        }
        else if (securityType == 0) {
            notificationText = String.format(context.getResources().getString(R.string.background_network_scan_event), networkName);
        } else {
            notificationText = String.format(context.getResources().getString(R.string.background_network_scan_event_no_wifi_password), networkName);
        }

        AppLogger.info("Send new wifi notification (" + networkName + ")");

        //Creating The Notification Builder
        NotificationCompat.Builder notificationV4Builder = new NotificationCompat.Builder(context);
        notificationV4Builder.setContentTitle((CharSequence) context
                .getResources().getString(R.string.network_scan));
        notificationV4Builder.setContentText(notificationText);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        notificationV4Builder.setStyle(bigTextStyle.bigText(notificationText));
        notificationV4Builder.setSmallIcon(R.drawable.notification_icon);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationV4Builder.setLargeIcon(ZaNotificationManager.getInstance().createScaledIcon(R.drawable.welcome));
        }

        // Deep link code 10
        Intent notificationIntent = ZaNotificationManager.createMainActivityIntent(context);
        notificationIntent.putExtra("open_fragment_from_notification", 10);
        // Request code 10 with FLAG_UPDATE_CURRENT means every Wi-Fi notification shares one
        // PendingIntent.
        PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, 10, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action = new NotificationCompat.Action(
                R.mipmap.more_details_icon,
                context.getResources().getString(R.string.more_details),
                detailsPendingIntent);
        notificationV4Builder.addAction(action);

        // When the license status is 1 and the tutorial preference is false, this constructor
        // clears the "More details" action and adds "Subscribe" in its place.
        NotificationResult notificationResult = new NotificationResult(notificationV4Builder, Notification.FLAG_AUTO_CANCEL, context);
        return notificationResult;
    }

    @Override
    public int[] getNotificationIds() {
        // No fixed ids are returned, since ids come from the rotating preference counter instead.
        return new int[0];
    }

    @Override
    protected int getPriority() {
        // Every notification of this type reports the same low priority.
        return NO_SEND_LOW_PRIORITY;
    }
}
