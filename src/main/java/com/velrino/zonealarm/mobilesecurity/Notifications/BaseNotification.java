package com.velrino.zonealarm.mobilesecurity.Notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;

import ru.megafon.antivzlom.R;

/**
 * Base class for all type of notifications
 * Subclasses must implement:
 * {@link #buildNotification(android.content.Context)}
 * {@link #getPriority()}
 */
public abstract class BaseNotification {
    /**
     * Low priority
     */
    public static final int NO_SEND_LOW_PRIORITY = 1;

    /**
     * High priority
     */
    public static final int NO_SEND_HIGH_PRIORITY = 2;

    /**
     * Notification is NOT going to be send
     */
    public static final int DONT_SHOULD_SEND_NOTIFICATION = 1;

    /**
     * Notification is valid, and is going to be send
     */
    static final int SHOULD_SEND_NOTIFICATION = 2;

    /**
     * Id of the notification
     */
    protected int id;

    /**
     * A state which indicate whether a notification should be sent or clear
     * Values: 0 (unknown), SHOULD_SEND_NOTIFICATION, DONT_SHOULD_SEND_NOTIFICATION
     */
    protected int state = 0;

    /**
     * state stays 0 until a subclass sets it. createNotification refuses to build in that state.
     */
    public BaseNotification(int id) {
        this.id = id;
    }

    BaseNotification.NotificationResult createNotification(Context context) {
        // Only SHOULD_SEND_NOTIFICATION reaches buildNotification. Every other state returns null.
        if (state == 0) {
            AppLogger.error("Notification action is unknown");
            return null;
        } else if (state != SHOULD_SEND_NOTIFICATION) {
            AppLogger.error("Try sending network threat notification, but notification should not be sent");
            return null;
        } else {
            return buildNotification(context);
        }
    }

    /**
     * Should this notification be send.
     *
     * @return priority of current notification or DONT_SHOULD_SEND_NOTIFICATION
     */
    public int shouldSend() {
        // Both DONT_SHOULD_SEND_NOTIFICATION and NO_SEND_LOW_PRIORITY are 1, so a return value of
        // 1 can mean either case.
        if (state != SHOULD_SEND_NOTIFICATION) {
            return DONT_SHOULD_SEND_NOTIFICATION;
        }

        return getPriority();
    }


    /**
     * A priority of a notification determines it should be sent first.
     *
     * @return priority of current notification
     */
    protected abstract int getPriority();

    protected abstract BaseNotification.NotificationResult buildNotification(Context context);

    public abstract int[] getNotificationIds();

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    static class NotificationResult {
        private final NotificationCompat.Builder notification;
        private final int flags;

        NotificationResult(NotificationCompat.Builder notification, int flags, Context context) {
            this.notification = notification;
            this.flags = flags;
            // Building a result may rewrite the builder's actions, so subclasses add their actions
            // before constructing it.
            applySubscribeAction(notification, context);
        }

        static void applySubscribeAction(NotificationCompat.Builder notification, Context context) {
            // Only a license status of 1 can lead to the subscribe action.
            boolean showSubscribeAction = LicenseManager.getInstance().getLicenseStatus() == 1;
            if (showSubscribeAction) {
                // The key defaults to true, so the subscribe action is added only after
                // shouldShowTutorialKey has been stored as false.
                boolean tutorialActivated = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).getBoolean(PreferenceKeys.shouldShowTutorialKey, true);

                // Do not show subscribe link until tutorial activated.
                if (!tutorialActivated) {
                    notification.mActions.clear();

                    Intent notificationIntent = ZaNotificationManager.createMainActivityIntent(context);
                    notificationIntent.putExtra("notification_action_subscribe", true);

                    // Request code 9 keeps this intent apart from the details intents that use
                    // codes 10 and 20.
                    PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, 9, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Action action = new NotificationCompat.Action(
                            R.drawable.notification_icon,
                            context.getResources().getString(R.string.subscribe),
                            detailsPendingIntent);
                    notification.addAction(action);
                }
            }

        }

        public NotificationCompat.Builder getNotification() {
            return notification;
        }

        public int getFlags() {
            return flags;
        }
    }
}
