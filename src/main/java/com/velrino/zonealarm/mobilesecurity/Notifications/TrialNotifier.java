/*
 * Schedules the trial reminders and keeps a day counter in shared preferences.
 * scheduleTrialEndNotifications computes the days left, schedules the first reminder with a delay
 * so that it lands when four or fewer days remain, passes this object as the listener, and stores
 * the count. Each sendTrialReminder call decrements that count and schedules the next step one day
 * later: a follow-up while days remain, the expired notice at zero, and nothing after that. Every
 * trial notification shares one fixed id, which cancelTrialNotifications uses to cancel them.
 */
package com.velrino.zonealarm.mobilesecurity.Notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.NotificationListener2;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import ru.megafon.antivzlom.R;

/**
 * Schedule trial related notifications: reminders during the last days of the trial period
 * and a notice once it has expired.
 */
public class TrialNotifier implements NotificationListener2 {

    private static final Object LOCK = new Object();

    private static TrialNotifier instance = null;

    private TrialNotifier() {

    }

    /**
     * The instance is created lazily, with the check repeated inside the lock so that only one is
     * made under contention.
     */
    public static TrialNotifier getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TrialNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Schedule notifications for trial period
     * <p>
     * Notifications are repeated each 24 hours, up to 4 of them.
     * If more than 96 hours are left, the first notification is delayed until 96 hours remain.
     * The number of days left is saved in preferences.
     *
     * @param context       Current context
     * @param hoursLeft     Hours left in the trial period
     */
    public void scheduleTrialEndNotifications(Context context, int hoursLeft) {
        try {

            int numberOfDays;
            int sleepTimeHours;

            // First notification is sent only when remaining time is up to 96 hours.
            if (hoursLeft < 24 * 4) {
                // Rounds up. For example, 50 hours gives 3 days, 24 gives 1 and 0 gives 0, each
                // with no delay.
                numberOfDays = (int) Math.ceil((double) hoursLeft / (double) 24);
                sleepTimeHours = 0;
            } else {
                numberOfDays = 4;
                // For example, 120 hours gives 4 days and a 24-hour delay, so the first reminder
                // appears when 96 hours remain.
                sleepTimeHours = hoursLeft - (4 * 24);
            }

            final String notificationTitle = context.getResources().getString(R.string.notification_trial_will_expire_title);
            final String notificationText = String.format(context.getResources().getString(R.string.notification_trial_will_expire_text), numberOfDays);


            NotificationBuilder builder = buildTrialNotification(context, notificationTitle, notificationText);
            ZaNotificationManager.NotificationScheduler scheduler = new ZaNotificationManager.NotificationScheduler(builder);

            AppLogger.info("Trial period has started. Time left: " + hoursLeft + "hours");

            // The delay is converted from hours to milliseconds. This object is passed as the
            // listener.
            scheduler.schedule2(context, 1, sleepTimeHours * DateUtils.HOUR_IN_MILLIS, this);

            // The count is stored only after schedule2 returns. If anything earlier throws, the
            // catch logs the error and the previous count stays in place.
            SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
            prefs.edit().putInt("trial_end_notification_number_of_days", numberOfDays).commit();
        } catch (Exception e) {
            AppLogger.error("TrialManager, sendTrialWillEndSoonNotification: scheduler notification has failed", e);
        }
    }

    @Override
    public void sendTrialReminder(Context context) {
        // The count is decremented and saved before branching. For example, a stored 3 becomes 2
        // and schedules a "2 days" follow-up, while a stored 1 becomes 0 and schedules the expired
        // notice.
        final SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        // If nothing is stored, the count is treated as the maximum of 4.
        int numberOfDays = prefs.getInt("trial_end_notification_number_of_days", 4);
        AppLogger.info("Trial period will expire in " + numberOfDays + " days (sent notification)");
        numberOfDays--;
        prefs.edit().putInt("trial_end_notification_number_of_days", numberOfDays).commit();

        // A negative count, reached when this runs again after the expired notice, schedules
        // nothing and ends the chain.
        if (numberOfDays > 0) {
            sendTrialFollowup(context, numberOfDays);
        } else if (numberOfDays == 0) {
            sendTrialExpiredNotice(context);
        }
    }

    /**
     * Send notification when less than 4 days left for Premium trial period
     *
     * @param context Activity or Application context
     * @param daysLeft Number of days left in the Premium trial
     */
    private void sendTrialFollowup(Context context, int daysLeft) {

        try {
            final String notificationTitle = context.getResources().getString(R.string.notification_trial_will_expire_title);
            final String notificationText = String.format(context.getResources().getString(R.string.notification_trial_will_expire_text), daysLeft);

            NotificationBuilder builder = buildTrialNotification(context, notificationTitle, notificationText);
            ZaNotificationManager.NotificationScheduler scheduler = new ZaNotificationManager.NotificationScheduler(builder);

            // Each follow-up is scheduled one day after the current call.
            scheduler.schedule2(context, 1, AlarmManager.INTERVAL_DAY, this);
        } catch (Exception e) {
            AppLogger.error("TrialManager, sendTrialWillEndSoonNotificationFollowups: scheduler notification has failed", e);
        }
    }

    private void sendTrialExpiredNotice(Context context) {
        try {
            final String notificationTitle = context.getResources().getString(R.string.notification_trial_expired_title);
            final String notificationText = context.getResources().getString(R.string.notification_trial_expired_text);

            NotificationBuilder builder = buildTrialNotification(context, notificationTitle, notificationText);
            ZaNotificationManager.NotificationScheduler scheduler = new ZaNotificationManager.NotificationScheduler(builder);
            // The expired notice is also scheduled one day later and uses the same id and
            // subscribe action as the reminders.
            scheduler.schedule2(context, 1, AlarmManager.INTERVAL_DAY, this);
        } catch (Exception e) {
            AppLogger.error("TrialManager, sendTrialWillEndSoonNotificationFollowups: scheduler notification has failed", e);
        }
    }

    private NotificationBuilder buildTrialNotification(Context context, String notificationTitle, String notificationText) {
        Intent notificationIntent = ZaNotificationManager.createMainActivityIntent(context);
        notificationIntent.putExtra("notification_action_subscribe", true);
        // Tapping the notification opens the main activity with the subscribe extra set.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 10, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id is shared by all trial notifications, so a newer one takes the place of the
        // previous one, and cancelTrialNotifications can target them together. The null icon
        // becomes 0 in Action.
        return new NotificationBuilder(1073741822).setTitle(notificationTitle).setContentText(notificationText).setBigText(notificationText).setIcon(R.drawable.notification_icon).setAction(null, context.getResources().getString(R.string.subscribe), pendingIntent);
    }

    public static void cancelTrialNotifications(Context context) {
        Intent notificationIntent = ZaNotificationManager.createMainActivityIntent(context);
        // Cancels using the same main-activity intent and fixed id that buildTrialNotification
        // uses.
        ZaNotificationManager.NotificationScheduler.cancelWithIntent(context, notificationIntent, 1073741822);
    }


}
