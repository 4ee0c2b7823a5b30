/*
 * On each status-change broadcast it calls checkNewMaliciousApp unless the service is forced into
 * the foreground. It then schedules events-database processing and refreshes the device and
 * malware-apps notifications.
 */
package com.velrino.zonealarm.mobilesecurity.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Notifications.DeviceNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.MalwareAppsNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.util.MaliciousAppPopup;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;

public class StatusChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info(("StatusChangeReceiver received (foreground = " + (ServiceState.isForceForeground() ? "true" : "false") + ")"));

        // Only the malicious-app check depends on forced foreground; every later step runs either
        // way.
        if (!ServiceState.isForceForeground()) {
            MaliciousAppPopup.checkNewMaliciousApp(1, "StatusChangeReceiver");
        }
        EventsDbHelper.getInstance().scheduleProcessing(1);

        // The device notification is refreshed first, then the malware-apps notification, on every
        // broadcast.
        ZaNotificationManager.getInstance().handleAction(new DeviceNotification(1));
        ZaNotificationManager.getInstance().handleAction(new MalwareAppsNotification());
    }
}
