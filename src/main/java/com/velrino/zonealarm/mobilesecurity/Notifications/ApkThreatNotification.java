package com.velrino.zonealarm.mobilesecurity.Notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import ru.megafon.antivzlom.R;

/**
 * Malicious APK files on the device that are not muted. Without the storage permission the files
 * can't be checked, and the notification is removed. Its action opens the apps screen at the
 * first file.
 */
public class ApkThreatNotification extends BaseNotification {
    private final List<AppScanResult> files = new ArrayList<>();

    public ApkThreatNotification() {
        super(5);
        SecurityStatusManager statusManager = SecurityStatusManager.getInstance();
        if (statusManager.getPrivacyStatus().getLevel() == 0) {
            files.addAll(statusManager.getAllAppStatusMap(false).keySet());
        }
        state = files.isEmpty() ? 3 : SHOULD_SEND_NOTIFICATION;
        AppLogger.info("APK threat notification: " + files.size() + " files");
    }

    @Override
    protected int getPriority() {
        return NO_SEND_HIGH_PRIORITY;
    }

    @Override
    protected NotificationResult buildNotification(Context context) {
        String text = context.getResources().getQuantityString(R.plurals.malicious_apk_files_found, files.size(), files.size());
        Intent intent = ZaNotificationManager.createMainActivityIntent(context);
        intent.setAction(AppUtils.appsAction);
        intent.putExtra("open_fragment_from_notification", 20);
        // For file results the app id holds the file's path.
        intent.putExtra("malicious_apk_name", files.get(0).getAppId());
        PendingIntent details = PendingIntent.getActivity(context, 22, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.notification_threat_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(details)
                .addAction(new NotificationCompat.Action(R.mipmap.more_details_icon, context.getString(R.string.more_details), details));
        return new NotificationResult(builder, NotificationCompat.FLAG_AUTO_CANCEL, context);
    }

    @Override
    public int[] getNotificationIds() {
        return new int[]{id};
    }
}
