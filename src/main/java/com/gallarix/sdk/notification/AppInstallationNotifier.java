/*
 * Turns the app install, update and removal records that the device settings keep into one JSON
 * broadcast aimed at the host app's own package. Persisted records are read, converted list by
 * list and broadcast only when at least one list is non-empty. The stored data is then cleared.
 * The notification callbacks of the interface do nothing here.
 */
package com.gallarix.sdk.notification;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.gallarix.core.app_manager.AndroidAppsWrapper;
import com.gallarix.core.app_manager.AppRecord;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.INotificationHelperUtil;
import com.gallarix.core.model.policy.details.AppsInstallationStatus;
import com.gallarix.core.model.policy.details.PolicyAppDetailsMetadata;
import com.gallarix.core.shared.model.AppBasicInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class AppInstallationNotifier implements INotificationHelperUtil {
   private final Context context;
   private final DeviceSettings persistenceManager;

   public AppInstallationNotifier(Context context, DeviceSettings persistenceManager) {
      this.context = context;
      this.persistenceManager = persistenceManager;
   }

   @Override
   public Set<String> getNotificationChannelsToBlock() {
      // A new empty set is returned on each call, so this class asks for no channels to be
      // blocked.
      return new HashSet<>();
   }

   @Override
   public void showDefaultNotification() {
   }

   @Override
   public void updateAppProcessingNotification(boolean processing, AppBasicInfo appInfo) {
   }

   @Override
   public void sendAppsInstallationStatus() {
      // A null wrapper means nothing is stored, so the method does nothing and clears nothing.
      AndroidAppsWrapper appsWrapper = this.persistenceManager.getAppInstallationData();
      if(appsWrapper != null) {
         ArrayList<PolicyAppDetailsMetadata> newApps = this.toPolicyAppDetails(appsWrapper.getNewApps());
         ArrayList<PolicyAppDetailsMetadata> updatedApps = this.toPolicyAppDetails(appsWrapper.getUpdatedApps());
         ArrayList<PolicyAppDetailsMetadata> removedApps = this.toPolicyAppDetails(appsWrapper.getRemovedApps());
         // For example, 2 new apps with 0 updated and 0 removed still sends a broadcast, carrying
         // only the 2 new entries. Three empty lists send nothing.
         if(!newApps.isEmpty() || !updatedApps.isEmpty() || !removedApps.isEmpty()) {
            AppsInstallationStatus appsStatus = new AppsInstallationStatus(newApps, updatedApps, removedApps);
            LogFacade.logVerbose("sendAppsInstallationStatus: com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE");
            Intent intent = new Intent("com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE");
            // Restricting the Intent to the caller's own package keeps the broadcast from reaching
            // other apps.
            intent.setPackage(this.context.getPackageName());
            intent.putExtra("com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE_EXTRA_DATA", (new Gson()).toJson(appsStatus));
            this.context.sendBroadcast(intent);
         }

         // This runs whenever a wrapper was found, even if nothing was sent, so the same changes
         // are never reported twice.
         this.persistenceManager.clearAppInstallationData();
      }

   }

   /**
    * Returns an empty list for null or empty input, so callers can test isEmpty() without a null
    * check. Each record contributes its name, package name, app ID and APK location, in that
    * order.
    */
   private final ArrayList<PolicyAppDetailsMetadata> toPolicyAppDetails(ArrayList<AppRecord> docAppsList) {
      ArrayList<PolicyAppDetailsMetadata> policyAppsMetaList = new ArrayList<>();
      if(docAppsList != null && !docAppsList.isEmpty()) {
         for(AppRecord app : docAppsList) {
            String name = app.getName();
            String packageName = app.getPackageName();
            String appId = app.getAppID();
            String apkLocation = app.getApkLocation();
            PolicyAppDetailsMetadata policyAppsMeta = new PolicyAppDetailsMetadata(name, packageName, appId, apkLocation);
            policyAppsMetaList.add(policyAppsMeta);
         }
      }

      return policyAppsMetaList;
   }
}
