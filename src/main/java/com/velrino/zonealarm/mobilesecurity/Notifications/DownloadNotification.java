/*
 * Builds a one-off notification about a downloaded file, either reporting it safe or reporting
 * that its inspection did not complete. The constructor picks an id from ten slots kept as a
 * string of '0' and '1' characters in shared preferences, then marks the notification as sendable
 * with no further checks. buildNotification picks the safe or the error variant. Both variants
 * attach a delete broadcast that carries the same id, and both are wrapped in a
 * NotificationResult, whose constructor may rewrite the actions.
 */
package com.velrino.zonealarm.mobilesecurity.Notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.Random;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import ru.megafon.antivzlom.R;

public class DownloadNotification extends BaseNotification {
    private final boolean isError;
    private final String filePath;

    public DownloadNotification(Context context, String filePath, boolean isError) {
        super(-1);
        this.filePath = filePath;
        this.isError = isError;

        // The id has to be assigned here, before any build call, because both build methods use it
        // as the delete broadcast's request code and extra.
        this.id = pickNotificationId(context);
        // Set unconditionally, so createNotification will always go on to buildNotification for
        // this type.
        state = SHOULD_SEND_NOTIFICATION;
    }

    // Each char of the stored string marks a slot ('0' free, '1' taken); the id is 1000 + slot
    private int pickNotificationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        // A missing key counts as all ten slots free.
        String idsArray = prefs.getString("notification_id", "0000000000");

        final int lastAvailableId = 9;
        int id;

        // When every slot is taken, nextInt(9) picks slot 0 to 8 and the stored string is left as
        // it is. The chosen id can therefore match one already in use.
        if (idsArray.equals("1111111111")) {
            Random r = new Random(System.currentTimeMillis());
            id = r.nextInt(lastAvailableId);
        } else {
            char[] array = idsArray.toCharArray();
            // For example, "1100000000" gives slot 2, stores "1110000000" and returns 1002.
            id = findFreeSlot(array);
            // This branch is reached when the stored string has no '0' but is not exactly ten '1'
            // characters, for instance when it holds other characters.
            if (id == -1) {
                AppLogger.warn("Not found a free place, yet not all place are occupied");
                Random r = new Random(System.currentTimeMillis());
                id = r.nextInt(lastAvailableId);
            } else {
                array[id] = '1';
                idsArray = String.valueOf(array);
            }
        }

        AppLogger.info("pick Id = " + id);
        AppLogger.debug("ids array = " + idsArray);

        // commit writes synchronously. In the random branches it rewrites the unchanged string.
        prefs.edit().putString("notification_id", idsArray).commit();
        // Maps slots 0 to 9 onto 1000 to 1009, the same range that getNotificationIds returns.
        id += 1000;
        return id;
    }

    /**
     * Returns the index of the first '0', or -1 if there is none. An empty array gives -1.
     */
    private int findFreeSlot(char[] array) {
        int i = 0;
        for (char c : array) {
            if (c == '0') {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    protected NotificationResult buildNotification(Context context) {
        NotificationCompat.Builder notificationBuilder;
        try {
            if (!isError) {
                notificationBuilder = buildSafeNotification(context);
                AppLogger.info("Downloaded file notification has sent. File = " + filePath);
            } else {
                notificationBuilder = buildErrorNotification(context);
                AppLogger.warn("Downloaded file notification has sent - Error accord. File = " + filePath);
            }

            // FLAG_AUTO_CANCEL goes to the caller through getFlags.
            return new NotificationResult(notificationBuilder, Notification.FLAG_AUTO_CANCEL, context);

        } catch (Exception e) {
            AppLogger.error("Error when creating content text", e);
            return null;
        }
    }

    private NotificationCompat.Builder buildSafeNotification(Context context) {
        // Only the last path segment is shown, e.g. "/sdcard/Download/a.apk" becomes "a.apk is
        // safe".
        File scannedFile = new File(filePath);
        String fileName = scannedFile.getName();

        final String contentText = fileName + " is safe";

        NotificationCompat.Builder notificationV4Builder;

        notificationV4Builder = new NotificationCompat.Builder(context);
        notificationV4Builder.setContentTitle((CharSequence) context
                .getResources().getString(R.string.long_app_name));
        notificationV4Builder.setContentText(contentText);
        notificationV4Builder.setSmallIcon(R.drawable.notification_icon);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        notificationV4Builder.setStyle(bigTextStyle.bigText(contentText));
        // The scaled large icon is added only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationV4Builder.setLargeIcon(ZaNotificationManager.getInstance().createScaledIcon(R.drawable.welcome));
        }

        // Deep link code 20
        Intent notificationIntent = ZaNotificationManager.createMainActivityIntent(context);
        notificationIntent.putExtra("open_fragment_from_notification", 20);
        // Request code 20 is shared by every download notification, so FLAG_UPDATE_CURRENT reuses
        // one PendingIntent and refreshes its extras, which are the same each time.
        PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, 20, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action = new NotificationCompat.Action(
                R.mipmap.more_details_icon,
                context.getResources().getString(R.string.more_details),
                detailsPendingIntent);
        notificationV4Builder.addAction(action);

        Intent deleteIntent = new Intent(context, ZaNotificationManager.NotificationDeletedReceiver.class);
        deleteIntent.putExtra("notification_deletion_intent_extra", "6");
        deleteIntent.putExtra("notification_id", id);

        // Using the notification id as the request code keeps each notification's delete
        // PendingIntent separate. FLAG_CANCEL_CURRENT replaces only an earlier one that has the
        // same id.
        PendingIntent resultPendingIntentBackground = PendingIntent.getBroadcast(context,
                id, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationV4Builder.setDeleteIntent(resultPendingIntentBackground);
        return notificationV4Builder;
    }

    private NotificationCompat.Builder buildErrorNotification(Context context) {
        // The error variant has no "More details" action. It carries only the delete broadcast.
        String contentText = "File inspection hasn't completed. Please perform scan to ensure your device is safe";

        NotificationCompat.Builder notificationV4Builder;

        notificationV4Builder = new NotificationCompat.Builder(context);
        notificationV4Builder.setContentTitle((CharSequence) context
                .getResources().getString(R.string.long_app_name));
        notificationV4Builder.setContentText(contentText);
        notificationV4Builder.setSmallIcon(R.drawable.notification_icon);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        notificationV4Builder.setStyle(bigTextStyle.bigText(contentText));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationV4Builder.setLargeIcon(ZaNotificationManager.getInstance().createScaledIcon(R.drawable.welcome));
        }

        Intent deleteIntent = new Intent(context, ZaNotificationManager.NotificationDeletedReceiver.class);
        deleteIntent.putExtra("notification_deletion_intent_extra", "6");
        deleteIntent.putExtra("notification_id", id);

        int flags = PendingIntent.FLAG_CANCEL_CURRENT;

        PendingIntent resultPendingIntentBackground = PendingIntent.getBroadcast(context, id, deleteIntent, flags);
        notificationV4Builder.setDeleteIntent(resultPendingIntentBackground);
        return notificationV4Builder;
    }

    @Override
    protected int getPriority() {
        // Error notifications report NO_SEND_HIGH_PRIORITY (2) and safe ones NO_SEND_LOW_PRIORITY
        // (1).
        return isError ? NO_SEND_HIGH_PRIORITY : NO_SEND_LOW_PRIORITY;
    }

    @Override
    public int[] getNotificationIds() {
        // One id per preference slot, in slot order.
        return new int[]{
                1000,
                1001,
                1002,
                1003,
                1004,
                1005,
                1006,
                1007,
                1008,
                1009,
        };
    }
}
