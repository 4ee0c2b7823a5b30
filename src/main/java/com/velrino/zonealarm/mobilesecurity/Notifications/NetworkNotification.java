/*
 * Decides whether the network-threat or the VPN-permission notification should be shown or
 * removed, then builds it. The one-argument constructor handles VPN permission (id 11) using the
 * VPN status and URL-filtering compatibility. The two-argument constructor grades a CheckResult
 * with SecurityStatusManager.getThreatType and keeps the SSID, BSSID and severity for building.
 * buildNotification and getNotificationIds both branch on whether id is 11. Dismissals of the
 * auto-cancel notifications reach RemoveNotificationReceiver, which records a time per BSSID key.
 */
package com.velrino.zonealarm.mobilesecurity.Notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;

import java.text.DateFormat;
import java.util.Date;

import ru.megafon.antivzlom.R;

/**
 * Notification about threats on the current network, or about a missing VPN permission.
 */
public class NetworkNotification extends BaseNotification {
    private static final String TAG = "NetworkNotification";
    private String networkName = null;
    /**
     * Stays 0 with the VPN constructor. The CheckResult constructor sets it from getThreatType,
     * where 1 means nothing to report, 2 is low and 3 is high.
     */
    private int severity = 0; // notification severity
    private String bssid;

    /**
     * Handle the case where the user wants to remove a network's low-severity-notification.
     */
    public static class RemoveNotificationReceiver extends BroadcastReceiver {
        /**
         * Stores the dismissal time in whole seconds under the bssid key in
         * swipeNotificationSharedPreference, e.g. 123456789 ms becomes 123456. The log multiplies
         * it back by 1000 to format it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.debug("Receive network-notification-removal");
            String bssid = intent.getStringExtra("bssid");
            if (bssid != null) {
                SharedPreferences prefs = context.getSharedPreferences("swipeNotificationSharedPreference", Context.MODE_PRIVATE);
                long time = System.currentTimeMillis() / 1000L;
                prefs.edit().putLong(bssid, time).commit();
                AppLogger.info("Network's " + "low-severity-notification has silenced at: " + DateFormat.getDateTimeInstance().format(new Date(time * 1000L)));
            } else {
                AppLogger.error("Bssid isn't exist");
            }
        }

    }

    /**
     * Uses id 11 from the start. The checks run in order and the first match wins: level 0, then
     * state 3, then an incompatible device each set state 3 (remove). Only when all three pass is
     * state 2 (send) set.
     */
    public NetworkNotification(Context context) {


        super(11);


        // A null context returns before any state is assigned.
        if (context == null)  {

            AppLogger.error("NetworkNotification - context is null, returning (2)");

            return;
        }

        SecurityStatusManager.SecurityStatus vpnSecurityStatus = SecurityStatusManager.getInstance().getVpnStatus();

        // state 3 - remove the notification, state 2 - send it
        if (vpnSecurityStatus.getLevel() == 0) {

            state = 3;

            AppLogger.info("remove VPN notification (1)");
        }
        else if (vpnSecurityStatus.getState() == 3) {

            state = 3;

            AppLogger.info("remove VPN notification (2)");
        }
        else if (!UrlFilteringManager.getInstance().doesDeviceCompatible()) {
            // device not compatible with VPN

            state = 3;

            AppLogger.info("remove VPN notification (3)");
        }
        else {

            state = 2;

            AppLogger.info("Send VPN notification");
        }
    }


    /**
     * Starts with id -1, so unless severity 3 sets id 2, getNotificationIds returns {2, 3} and
     * removal clears both network ids. A null result or no connected active network sets state 3
     * before any severity is computed.
     */
    public NetworkNotification(Context context, CheckResult result) {
        super(-1);

        if (context == null)  {

            AppLogger.error("NetworkNotification - context is null, returning (1)");

            return;
        }

        // check if there is information on the network
        if (result == null) {

            state = 3;

            AppLogger.warn("CheckResult is null, no information on current network");
            AppLogger.info("Remove network notifications");
            return;
        }
        // check if disconnected from network
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {

            state = 3;

            AppLogger.info("Disconnected from network. Remove network notifications");
            return;
        }

        SecurityStatusManager securityStatusManagerInstance = SecurityStatusManager.getInstance();
        severity = securityStatusManagerInstance.getThreatType(result);

        // Severity 1 means removal; the SSID and BSSID are stored only for the other values.
        if (severity == 1) {
            // nothing to notify the user

            state = 3;

            AppLogger.info("Remove network notifications");
            return;
        }

        networkName = result.getSsid();
        bssid = result.getBssid();

        // Severity 3 sets id 2 and state 2. Severity 2 sets state 3 and leaves id -1, so nothing
        // is shown and ids 2 and 3 are removed. Any other value sets state 0 and logs an error.
        if (severity == 3) {

            id = 2;

            state = 2;

            AppLogger.info("Send notification - Network '" + networkName + "' is at high risk");

        } else if (severity == 2) {

            state = 3;

            AppLogger.info("Got low severity notification for " + networkName + ", not showing it. removing all network notifications");

        } else {
            // unhandled severity value

            state = 0;

            AppLogger.error("Unhandled network-severity value");

            return;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected NotificationResult buildNotification(Context context) {
        // id is 11 only through the VPN constructor, since the CheckResult constructor either sets
        // 2 or leaves -1.
        return id == 11 ? buildVpnPermissionNotification(context) : buildNetworkNotification(context);
    }

    private NotificationResult buildNetworkNotification(Context context) {
        String contentText;
        // When the SSID equals this fixed string, the alternate text without a network name is
        // used. Otherwise the name is formatted into the threat text.
        if ("unknown network name (network info failed)".equals(networkName)) {
            contentText = context.getResources().getString(R.string.network_notification_threat_text_with_android_o_changes);
        }
        else {
            contentText = String.format(context.getResources().getString(R.string.network_notification_threat_text), networkName);
        }
        @SuppressWarnings("deprecation") NotificationCompat.Builder networkBuilder = new NotificationCompat.Builder(context)
                .setContentTitle((CharSequence) context.getResources().getString(R.string.notification_threat_title))
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.notification_icon);


        // Below LOLLIPOP, a large-icon bitmap from ZaNotificationManager is added; on newer
        // versions no large icon is set.
        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            @SuppressWarnings("deprecation") Bitmap largeIcon = ZaNotificationManager.getInstance().getBitmap(R.drawable.welcome);
            networkBuilder.setLargeIcon(largeIcon);
        }
        @SuppressWarnings("deprecation") Intent detailsIntent = ZaNotificationManager.createLaunchIntent(context);
        detailsIntent.putExtra("open_fragment_from_notification", 10);
        PendingIntent details = PendingIntent.getActivity(context, 10, detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        networkBuilder.addAction(new NotificationCompat.Action(R.mipmap.more_details_icon, context.getResources().getString(R.string.more_details), details));


        // Severity 3 gives an ongoing notification. Any other severity gets an auto-cancel
        // notification whose delete intent carries the BSSID, so a swipe is recorded by
        // RemoveNotificationReceiver.
        if (severity == 3) {
            return new NotificationResult(networkBuilder, NotificationCompat.FLAG_ONGOING_EVENT, context);
        } else {

            Intent removeIntent = new Intent(context, NetworkNotification.RemoveNotificationReceiver.class);
            removeIntent.putExtra("bssid", bssid);
            // Request code 3 is also used by the VPN notification's delete intent. Both target the
            // same receiver, so FLAG_UPDATE_CURRENT replaces the bssid extra with the most
            // recently built one.
            PendingIntent removeNotification = PendingIntent.getBroadcast(context, 3, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            networkBuilder.setDeleteIntent(removeNotification);
            return new NotificationResult(networkBuilder, NotificationCompat.FLAG_AUTO_CANCEL, context);
        }
    }

    private NotificationResult buildVpnPermissionNotification(Context context) {
        CharSequence contentText = context.getText(R.string.vpn_permission_notification_text);
        @SuppressWarnings("deprecation") NotificationCompat.Builder networkBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getText(R.string.vpn_permission_notification_title))
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.notification_icon);

        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            @SuppressWarnings("deprecation") Bitmap largeIcon = ZaNotificationManager.getInstance().getBitmap(R.drawable.welcome);
            networkBuilder.setLargeIcon(largeIcon);
        }

        @SuppressWarnings("deprecation") Intent detailsIntent = ZaNotificationManager.createLaunchIntent(context);
        detailsIntent.putExtra("open_fragment_from_notification", 10);
        PendingIntent details = PendingIntent.getActivity(context, 10, detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        networkBuilder.addAction(new NotificationCompat.Action(R.mipmap.more_details_icon, context.getResources().getString(R.string.more_details), details));

        Intent grantPermissionIntent = ZaNotificationManager.createLaunchIntent(context);
        grantPermissionIntent.putExtra("open_fragment_from_notification", 10);
        grantPermissionIntent.putExtra("vpn_grant_permission_action", true);
        // Request code 11 keeps this PendingIntent apart from the details one above. Both wrap the
        // same launch intent, and Android ignores extras when matching, so with code 10 the
        // vpn_grant_permission_action extra would also land on the details action.
        PendingIntent grantPermission = PendingIntent.getActivity(context, 11, grantPermissionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        networkBuilder.addAction(new NotificationCompat.Action(R.mipmap.more_details_icon, context.getResources().getString(R.string.turn_on_permission), grantPermission));

        Intent removeIntent = new Intent(context, NetworkNotification.RemoveNotificationReceiver.class);
        // The VPN notification has no BSSID, so "11" is used as the preference key for its
        // dismissal time.
        removeIntent.putExtra("bssid", String.valueOf(11));
        PendingIntent removeNotification = PendingIntent.getBroadcast(context, 3, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        networkBuilder.setDeleteIntent(removeNotification);

        return new NotificationResult(networkBuilder, NotificationCompat.FLAG_AUTO_CANCEL, context);
    }

    /**
     * Returns severity as the priority: 3 for a high-risk network and 0 from the VPN constructor.
     * A value of 1 is logged as unexpected but still returned.
     */
    @Override
    protected int getPriority() {
        if (severity == 1) {
            AppLogger.warn("Try to send notification threat, but everything is ok");
        }
        return severity;
    }

    @Override
    public int[] getNotificationIds() {

        // Returns {11} for the VPN notification and otherwise both network ids 2 and 3, so
        // removing a network notification clears whichever of them is present.
        return id == 11 ? new int[]{11} :
                new int[]{2, 3};
    }
}
