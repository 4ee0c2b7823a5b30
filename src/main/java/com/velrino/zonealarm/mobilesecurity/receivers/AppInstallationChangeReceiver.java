/*
 * Reacts to the SDK's app-installation-change broadcast, but only while the license is active. It
 * parses the JSON extra into lists of new, updated and removed apps and looks up each new or
 * updated app in the current threat report. Found apps that aren't enabled raise a malicious-app
 * popup, and apps not found raise a safe-app notification. It then records scan or alert events
 * and forgets removed apps, logging them off the receiver thread. Last, it refreshes the
 * malware-apps notification.
 */
package com.velrino.zonealarm.mobilesecurity.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Events.db.AppEventDB;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange.AppCollectionChangeConverter;
import com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange.AppCollectionChangeData;
import com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange.AppCollectionChangeDetails;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorUtils;
import com.velrino.zonealarm.mobilesecurity.Notifications.MalwareAppsNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.MaliciousAppPopup;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Background broadcast receiver which is triggered by the SDK when an app installation change is detected.  */
public class AppInstallationChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info("AppInstallationChangeReceiver.onReceive");

        // With no active license, all notifications are cleared and nothing else runs, not even
        // the final notification refresh.
        if (!LicenseManager.getInstance().isActive()) {
            AppLogger.info("license is not ok, returning from AppInstallationChangeReceiver!");
            ZaNotificationManager.getInstance().cancelAllNotifications();
            return;
        }
        // handle app installation change
        if (intent == null || !"com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE".equals(intent.getAction())) {
            return;
        }
        String jsonApps = intent.getStringExtra("com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE_EXTRA_DATA");
        // A null or empty extra is logged and the event is dropped.
        if (org.apache.commons.lang3.StringUtils.isEmpty(jsonApps)) {
            AppLogger.warn("receive event to AppInstallationChangeReceiver but extra data is empty");
            return;
        }

        AppCollectionChangeDetails changeDetails = AppCollectionChangeConverter.toAppCollectionChangeData(jsonApps);
        final List<AppScanResult> apps = ThreatFactorUtils.getThreatApplicationsFromTFDetails();

        List<AppCollectionChangeData> newApps = changeDetails.getNewApps();
        List<AppCollectionChangeData> updatedApps = changeDetails.getUpdatedApps();
        // Threat lookups and popups run only when something was installed or updated; removals are
        // handled on their own below.
        if (!newApps.isEmpty() || !updatedApps.isEmpty()) {
            final List<AppScanResult> modelList = new ArrayList<AppScanResult>();
            List<String> unjailedApps = new ArrayList<String>();
            final HashMap<String, AppScanResult> appMap = MaliciousAppPopup.buildAppMap(apps);

            boolean isStrict = false;
            // Strict mode is passed to isAppEnabled for every app, and it is on only when the lock
            // status state equals 3.
            if (SecurityStatusManager.getInstance().getLockStatus().getState() == 3) {
                isStrict = true;
            }

            for (AppCollectionChangeData app : newApps) {
                AppLogger.info("New pkg installed: " + app.getPackageName());
                checkChangedApp(app, appMap, modelList, unjailedApps, isStrict);
                // New installs are recorded as scan events, while updates below are recorded as
                // alert events.
                EventsDbHelper.getInstance().addScanEvent(app.getPackageName());
            }

            for (AppCollectionChangeData app : updatedApps) {
                AppLogger.info("Pkg has been updated: " + app.getPackageName());
                checkChangedApp(app, appMap, modelList, unjailedApps, isStrict);
                EventsDbHelper.getInstance().addAlertEvent(app.getPackageName());
            }

            if (!unjailedApps.isEmpty()) {
                ZaNotificationManager.getInstance().showSafeAppNotifications(unjailedApps);
            }

            if (!modelList.isEmpty()) {
                // The first flagged app is shown directly, then the whole list goes to
                // pickModelToAlert.
                MaliciousAppPopup.showAlertActivity(modelList.get(0), context);
                MaliciousAppPopup.pickModelToAlert(modelList, context);
            }
        }

        List<AppCollectionChangeData> removedApps = changeDetails.getRemovedApps();
        if (!removedApps.isEmpty()) {
            for (AppCollectionChangeData removedApp : removedApps) {
                AppLogger.info("Package removed: " + removedApp.getPackageName() + ", Removing from alerted popuped DB");
            }
            MaliciousAppPopup.forgetUninstalledApps(removedApps, context);

            // recordRemovedApps runs on a newly created single-thread executor so the database
            // write stays off the receiver's thread.
            Executors.newSingleThreadExecutor().submit(() -> recordRemovedApps(removedApps));
        }

        //if there were No new or update apps, and/or removed apps and we have malware apps notification shown, we must re-calculate
        ZaNotificationManager.getInstance().handleAction(new MalwareAppsNotification());
    }

    private static void recordRemovedApps(List removedApps) {
        AppEventDB.getInstance().recordAppChanges(removedApps);
    }

    private static void checkChangedApp(AppCollectionChangeData app, HashMap<String, AppScanResult> hashMap,
                                        List<AppScanResult> modelList, List<String> unjailedApps, boolean isStrict) {
        // An app absent from the threat map goes by display name to the safe-apps list. An app
        // that is present goes to modelList only when isAppEnabled returns false for the given
        // strictness.
        AppScanResult model = hashMap.get(app.getAppId());
        if (model != null) { //app may be already in the app scan report
            //if the app is not jailed, create an antimalware alert

            if (!SecurityStatusManager.getInstance().isAppEnabled(model,isStrict)) {
                modelList.add(model);
            }
        } else {
            //add to safe apps notification
            unjailedApps.add(app.getAppName());
        }

    }

}
