package com.velrino.zonealarm.mobilesecurity.Notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.Activities.SplashActivity;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.NotificationListener2;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.megafon.antivzlom.R;

/**
 * Posts and removes the app's notifications. A notification in state 2 is built and shown under
 * its id, one in state 3 has its ids removed. While the user has turned notifications off, only
 * those of high priority are shown.
 */
public class ZaNotificationManager {
    static final String CHANNEL_ID = "security";
    private static final int MALWARE_APPS_ID = 1;
    private static final int SAFE_APPS_ID = 8;
    private static final int FOREGROUND_SERVICE_ID = 7;

    private static ZaNotificationManager instance;

    private final Context context;
    private final NotificationManager notificationManager;
    /** Ids shown with low priority, removed together when notifications are turned off. */
    private final Set<Integer> lowPriorityIds = new HashSet<>();

    private ZaNotificationManager(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(context);
    }

    public static void init(Context context) {
        instance = new ZaNotificationManager(context.getApplicationContext());
    }

    public static ZaNotificationManager getInstance() {
        return instance;
    }

    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.short_app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Opens the main screen; the notification's extras tell it which screen to show. */
    public static Intent createMainActivityIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** Starts the app the way the launcher does; SplashActivity hands the extras on. */
    public static Intent createLaunchIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Notification createForegroundServiceNotification(Context context) {
        createChannel(context);
        PendingIntent open = PendingIntent.getActivity(context, FOREGROUND_SERVICE_ID, createLaunchIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.long_app_name))
                .setContentText(context.getString(R.string.safe_title))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }

    public void handleAction(BaseNotification notification) {
        switch (notification.getState()) {
            case BaseNotification.SHOULD_SEND_NOTIFICATION:
                sendNotification(notification);
                break;
            case 3:
                for (int id : notification.getNotificationIds()) {
                    cancelNotification(id);
                }
                break;
            default:
                AppLogger.debug("Notification " + notification.getClass().getSimpleName() + " has nothing to do, state " + notification.getState());
        }
    }

    public void sendNotification(BaseNotification notification) {
        int priority = notification.shouldSend();
        if (notification.getState() != BaseNotification.SHOULD_SEND_NOTIFICATION) {
            handleAction(notification);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean(PreferenceKeys.notificationsEnabledKey, true);
        if (!enabled && priority < BaseNotification.NO_SEND_HIGH_PRIORITY) {
            AppLogger.info("Notifications are off - low priority notification " + notification.getId() + " not sent");
            return;
        }
        BaseNotification.NotificationResult result = notification.createNotification(context);
        if (result == null) {
            return;
        }
        notify(notification.getId(), result.getNotification(), result.getFlags(), priority < BaseNotification.NO_SEND_HIGH_PRIORITY);
    }

    private void notify(int id, NotificationCompat.Builder builder, int flags, boolean lowPriority) {
        builder.setChannelId(CHANNEL_ID);
        Notification built = builder.build();
        built.flags |= flags;
        notificationManager.notify(id, built);
        if (lowPriority) {
            lowPriorityIds.add(id);
        }
    }

    public void cancelNotification(int id) {
        notificationManager.cancel(id);
        lowPriorityIds.remove(id);
    }

    public void cancelAllNotifications() {
        notificationManager.cancelAll();
        lowPriorityIds.clear();
    }

    /** Notifications turned off: only the high priority ones stay. */
    public void removeAllAppNotifications() {
        for (int id : new HashSet<>(lowPriorityIds)) {
            cancelNotification(id);
        }
    }

    public void removeNetworkNotifications() {
        cancelNotification(2);
        cancelNotification(3);
        cancelNotification(11);
    }

    /** One notification telling that the given newly installed or updated apps are safe. */
    public void showSafeAppNotifications(List<String> packageNames) {
        String text = context.getResources().getQuantityString(R.plurals.safe_apps_scanned, packageNames.size(), packageNames.size());
        PendingIntent open = PendingIntent.getActivity(context, SAFE_APPS_ID, createMainActivityIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.long_app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text + "\n" + android.text.TextUtils.join(", ", packageNames)))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(open);
        SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        if (prefs.getBoolean(PreferenceKeys.notificationsEnabledKey, true)) {
            notify(SAFE_APPS_ID, builder, Notification.FLAG_AUTO_CANCEL, true);
        }
    }

    public Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public Bitmap createScaledIcon(int resId) {
        int width = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
        int height = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
        return Bitmap.createScaledBitmap(getBitmap(resId), width, height, true);
    }

    /**
     * Frees the slot of a dismissed download notification (ids 1000 to 1009).
     */
    public static class NotificationDeletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("6".equals(intent.getStringExtra("notification_deletion_intent_extra"))) {
                int slot = intent.getIntExtra("notification_id", -1) - 1000;
                SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
                char[] slots = prefs.getString("notification_id", "0000000000").toCharArray();
                if (slot >= 0 && slot < slots.length) {
                    slots[slot] = '0';
                    prefs.edit().putString("notification_id", String.valueOf(slots)).commit();
                }
            }
        }

        /** All download notification slots are free again. */
        public static void resetAppNotificationId(Context context) {
            context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE)
                    .edit().putString("notification_id", "0000000000").commit();
        }
    }

    /**
     * Shows a NotificationBuilder's notification at a later time through AlarmManager, then tells
     * the listener.
     */
    public static class NotificationScheduler {
        private final NotificationBuilder builder;

        public NotificationScheduler(NotificationBuilder builder) {
            this.builder = builder;
        }

        /**
         * alarmType is an AlarmManager type; the RTC ones count the delay from the wall clock, the
         * ELAPSED_REALTIME ones from boot.
         */
        public void schedule2(Context context, int alarmType, long delayMs, NotificationListener2 listener) {
            if (!builder.isValid()) {
                throw new IllegalArgumentException("Notification needs a title, a text and an icon");
            }
            int id = builder.getId();
            Intent intent = alarmIntent(context, id);
            intent.putExtra("notification_id", id);
            intent.putExtra("notification_builder", builder.toBundle());
            intent.putExtra("notification_listener", listener);
            PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            boolean rtc = alarmType == AlarmManager.RTC || alarmType == AlarmManager.RTC_WAKEUP;
            long at = (rtc ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime()) + delayMs;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(alarmType, at, pending);
        }

        private static Intent alarmIntent(Context context, int id) {
            return new Intent(context, AlarmReceiver.class).setData(Uri.parse("notification://" + id));
        }

        /** Cancels the scheduled notification with this id and removes it if shown. */
        public static void cancel(Context context, int id) {
            PendingIntent pending = PendingIntent.getBroadcast(context, id, alarmIntent(context, id), PendingIntent.FLAG_NO_CREATE);
            if (pending != null) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
                pending.cancel();
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }

        /** Like cancel, and also drops the notification's own PendingIntent for that intent. */
        public static void cancelWithIntent(Context context, Intent notificationIntent, int id) {
            cancel(context, id);
            PendingIntent content = PendingIntent.getActivity(context, 10, notificationIntent, PendingIntent.FLAG_NO_CREATE);
            if (content != null) {
                content.cancel();
            }
        }

        /** Fires when a scheduled notification is due. */
        public static class AlarmReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getBundleExtra("notification_builder");
                NotificationBuilder builder = NotificationBuilder.fromBundle(extras);
                if (builder == null || !builder.isValid()) {
                    AppLogger.error("Scheduled notification can't be built");
                    return;
                }
                createChannel(context);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setContentTitle(builder.getTitle())
                        .setContentText(builder.getContentText())
                        .setSmallIcon(builder.getIcon())
                        .setAutoCancel(true);
                if (builder.getBigText() != null) {
                    notification.setStyle(new NotificationCompat.BigTextStyle().bigText(builder.getBigText()));
                }
                if (builder.getPriority() != null) {
                    notification.setPriority(builder.getPriority());
                }
                NotificationBuilder.Action action = builder.getAction();
                if (action != null && action.getIntent() != null) {
                    notification.addAction(action.getIcon(), action.getTitle(), action.getIntent());
                    notification.setContentIntent(action.getIntent());
                }
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(intent.getIntExtra("notification_id", 0), notification.build());
                NotificationListener2 listener = (NotificationListener2) intent.getSerializableExtra("notification_listener");
                if (listener != null) {
                    listener.sendTrialReminder(context);
                }
            }
        }
    }
}
