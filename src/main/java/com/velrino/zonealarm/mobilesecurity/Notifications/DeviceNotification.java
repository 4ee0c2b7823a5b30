/*
 * Decides whether a device-level threat notification is shown and builds it, selected by an int
 * type: 1 for root, 2 for stageFright. The constructor computes id and state at once from
 * SecurityStatusManager. buildNotification later uses the same type to build the Android
 * notification with Mute and More details actions. Mute taps go to the nested MuteReceiver, which
 * stores the mute choice and, for type 2, sends a newly constructed notification so its state is
 * computed again. getNotificationIds returns the id chosen in the constructor.
 */
package com.velrino.zonealarm.mobilesecurity.Notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.callbacks.AnalyticsTracker;
import com.velrino.zonealarm.mobilesecurity.lacoon.root.RootScanner;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import java.util.Collection;
import java.util.HashSet;

import ru.megafon.antivzlom.R;

public class DeviceNotification extends BaseNotification {
    private static final String TAG = "DeviceNotification";

    // 1 - root notification, 2 - stageFright notification
    private int notificationType;

    /**
     * super(-1) leaves the id at -1 until an update method sets it. An unknown type logs an error
     * and keeps -1, which getNotificationIds then turns into an empty array.
     */
    public DeviceNotification(int notificationType) {
        super(-1);
        this.notificationType = notificationType;

        switch (this.notificationType) {
            case 1:
                updateRootNotification();
                break;
            case 2:
                updateStageFrightNotification();
                break;
            default:
                AppLogger.error("Unhandled device-notification-type value");
                break;
        }
    }

    /**
     * Uses notification id 4 and reads the status from getMitmStatus. A state of 3 or a level of 0
     * sets state 3 (remove), and any other level sets state 2 (send). The early return only skips
     * the level check, so both removal paths end in the same state.
     */
    private void updateRootNotification() {
        this.id = 4;

        SecurityStatusManager.SecurityStatus securityStatus = SecurityStatusManager.getInstance().getMitmStatus();

        // state 3 - remove the notification, state 2 - send it
        if (securityStatus.getState() == 3) {
            state = 3;
            AppLogger.info("Remove root notification");
            return;
        }

        if (securityStatus.getLevel() == 0) {
            state = 3;
            AppLogger.info("Remove root notification");
        } else {
            state = 2;
            AppLogger.info("Root notification has been sent");
        }
    }

    /**
     * Makes the same decision as the root case, but with id 6 and the status taken from
     * getServiceStatus.
     */
    private void updateStageFrightNotification() {
        this.id = 6;

        SecurityStatusManager.SecurityStatus securityStatus = SecurityStatusManager.getInstance().getServiceStatus();

        if (securityStatus.getState() == 3) {
            state = 3;
            AppLogger.info("Remove stageFright notification");
            return;
        }

        if (securityStatus.getLevel() == 0) {
            state = 3;
            AppLogger.info("Remove stageFright notification");
        } else {
            state = 2;
            AppLogger.info("stageFright notification has been sent");
        }
    }

    /**
     * Returns null for an unknown type, and also when the chosen builder catches an exception.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected NotificationResult buildNotification(Context context) {
        NotificationResult result;
        switch (notificationType) {

            case 1:
                result = buildRootNotification(context);
                break;
            case 2:
                result = buildStageFrightNotification(context);
                break;
            default:
                AppLogger.error("Trying to build notification for unhandled-notification-type");
                return null;
        }
        return result;
    }

    /**
     * Only type 1 maps to priority 3. Every other type, type 2 included, logs an error and returns
     * 1.
     */
    @Override
    protected int getPriority() {
        int threatSeverity;
        switch (notificationType) {
            case 1:
                threatSeverity = 3;
                break;
            default:
                AppLogger.error("Get threat severity for unhandled-notification-type");
                return 1;
        }
        return threatSeverity;
    }

    /**
     * Builds an ongoing (FLAG_ONGOING_EVENT) notification that uses the rooted-device text as both
     * short and expanded text, plus Mute and More details actions. Any exception, such as a
     * missing resource, is logged and results in null.
     */
    @SuppressWarnings("deprecation")
    private NotificationResult buildRootNotification(Context context) {
        try {
            String contentText = context.getResources().getString(R.string.device_notification_threat_text_rooted);

            NotificationCompat.Builder rootBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle((CharSequence) context.getResources().getString(R.string.notification_threat_title))
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));

            String mute = context.getResources().getString(R.string.mute);
            PendingIntent mutePendingIntent = createMutePendingIntent(context);
            rootBuilder.addAction(new NotificationCompat.Action(R.mipmap.mute_icon, mute, mutePendingIntent));

            String more_details = context.getResources().getString(R.string.more_details);
            PendingIntent details = createDetailsPendingIntent(context);
            rootBuilder.addAction(new NotificationCompat.Action(R.mipmap.more_details_icon, more_details, details));

            return new NotificationResult(rootBuilder, NotificationCompat.FLAG_ONGOING_EVENT, context);
        } catch (Exception e) {
            AppLogger.error(TAG + ", rootBuilder: error when creating content text", e);
            return null;
        }
    }

    /**
     * Mirrors buildRootNotification and differs only in the content text and the log message.
     */
    @SuppressWarnings("deprecation")
    private NotificationResult buildStageFrightNotification(Context context) {
        try {
            String contentText = context.getString(R.string.stagefright_device_notification_threat);

            NotificationCompat.Builder stageFrightBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle((CharSequence) context.getResources().getString(R.string.notification_threat_title))
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));

            String mute = context.getResources().getString(R.string.mute);
            PendingIntent mutePendingIntent = createMutePendingIntent(context);
            stageFrightBuilder.addAction(new NotificationCompat.Action(R.mipmap.mute_icon, mute, mutePendingIntent));

            String more_details = context.getResources().getString(R.string.more_details);
            PendingIntent details = createDetailsPendingIntent(context);
            stageFrightBuilder.addAction(new NotificationCompat.Action(R.mipmap.more_details_icon, more_details, details));

            return new NotificationResult(stageFrightBuilder, NotificationCompat.FLAG_ONGOING_EVENT, context);
        } catch (Exception e) {
            AppLogger.error(TAG + ", stageFrightBuilder: error when creating content text", e);
            return null;
        }
    }

    /**
     * The broadcast carries the type under the "notification type" key, which MuteReceiver reads
     * back with -1 as the missing value. FLAG_UPDATE_CURRENT keeps an existing PendingIntent with
     * request code 9 for this receiver but replaces its extras.
     */
    private PendingIntent createMutePendingIntent(Context context) {
        Intent muteIntent = new Intent(context, DeviceNotification.MuteReceiver.class);
        muteIntent.putExtra("notification type", notificationType);
        return PendingIntent.getBroadcast(context, 9, muteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createDetailsPendingIntent(Context context) {
        // Request code 30 keeps this PendingIntent apart from others built from createLaunchIntent
        // with different codes, such as NetworkNotification's 10 and 11. Android matches
        // PendingIntents by intent and request code but ignores extras.
        Intent detailsIntent = ZaNotificationManager.createLaunchIntent(context);
        detailsIntent.putExtra("open_fragment_from_notification", 30);
        return PendingIntent.getActivity(context, 30, detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int[] getNotificationIds() {
        // The id stays -1 only when the constructor got a type other than 1 or 2.
        if (id == -1) {
            AppLogger.error("There isn't any notification ids to remove");
            return new int[0];
        }
        return new int[]{id};
    }

    public static class MuteReceiver extends BroadcastReceiver {
        /**
         * The field is static, so registered trackers are shared by every receiver instance and
         * stay until removeListener is called. The HashSet ignores a second add of the same
         * tracker.
         */
        private static Collection<AnalyticsTracker> listeners = new HashSet<>();

        @SuppressWarnings("all")
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.info("Receive 'Mute' from notification");
            // -1 is the fallback when the extra is missing, and it skips all handling below.
            int type = intent.getIntExtra("notification type", -1);
            if (type != -1) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceKeys.MuteKeys.muteSharedPreferencesKey, Context.MODE_PRIVATE);

                switch (type) {
                    case 1:
                        // Root muting is handed to RootScanner with this preferences file, and
                        // then every registered tracker gets onMuted. Null entries are only
                        // logged.
                        RootScanner.getInstance().setMuted(sharedPreferences, true);
                        if (!listeners.isEmpty()) {
                            for (AnalyticsTracker listener : listeners) {
                                if (listener != null) {
                                    listener.onMuted(context);
                                } else {
                                    AppLogger.warn("UI component to be changed because of mute, is null");
                                }
                            }
                        }
                        break;
                    case 2:
                        SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.MuteKeys.muteSharedPreferencesKey, Context.MODE_PRIVATE);
                        // commit() writes synchronously, so the mute flag is stored before the new
                        // DeviceNotification(2) below is constructed and its state evaluated.
                        prefs.edit().putBoolean(PreferenceKeys.MuteKeys.stageFrightMuteKey, true).commit();
                        ZaNotificationManager.getInstance().sendNotification(new DeviceNotification(2));
                        break;
                    default:
                        AppLogger.warn("Trying to build notification for unhandled-notification-type");
                }
            } else {
                AppLogger.warn("Receive mute action, but no vulnerability was specified");
            }
        }

        public static void addListener(AnalyticsTracker listener) {
            listeners.add(listener);
        }

        public static void removeListener(AnalyticsTracker listener) {
            listeners.remove(listener);
        }
    }
}
