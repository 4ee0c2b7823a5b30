package com.gallarix.core.components.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.gallarix.core.app_manager.ApkBackupManager;
import com.gallarix.core.app_manager.BulkModeTracker;
import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.components.packages.PackageHandler;
import com.gallarix.core.injection.Injector;

/**
 * The {@link ApkUpdateReceiver} class is called by Android upon change in the apk inventory.
 */
public class ApkUpdateReceiver extends BroadcastReceiver {

    public static final String TAG = "ApkUpdateReceiver";

    ApkBackupManager appStateTracker;

    PackageHandler packageHandler;

    DeviceSettings appInventory;

    BulkModeTracker appManager;

    AppListProcessorManager cloudUpdater;

    /**
     * Gets the targetSdkVersion
     *
     * @param c - The context of the application
     * @return the target SDK version of the application
     */
    public int getTargetSdkVersion(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // Looks up this app's own package. A NameNotFoundException is rethrown unchecked, so
            // onReceive does not swallow it.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent ends handling without logging.
        if (context == null || intent == null) {
            return;
        }

        // Below Oreo (device or target SDK) the receiver only proceeds when it is explicitly enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getTargetSdkVersion(context) < Build.VERSION_CODES.O) {
            ComponentName receiver = new ComponentName(context, ApkUpdateReceiver.class);
            PackageManager pm = context.getPackageManager();
            int enabled = pm.getComponentEnabledSetting(receiver);
            if (enabled != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return;
            }
        }

        // Injection happens only after the enabled check, so a receiver that returns early never
        // touches the dependency graph. All injected fields are null before this line.
        Injector.inject(context, this);

        LogFacade.logInfo("App list has changed, updating cloud");
        String action = intent.getAction();
        Uri data = intent.getData();
        // Package broadcasts carry a "package:" URI, so its scheme-specific part is the package
        // name.
        String packageName = data != null ? data.getSchemeSpecificPart() : null;

        LogFacade.logInfo(String.format("ApkUpdateReceiver got the following action - [%s] for package - [%s]", action, packageName));

        // We don't have a package name, so can not continue
        if (packageName == null) {
            LogFacade.logInfo("No package name, therefore we exit");
            return;
        }

        // During an update Android sends REMOVED and ADDED with EXTRA_REPLACING set, then
        // REPLACED. The first two are skipped, so an update is handled once, through
        // PACKAGE_REPLACED.
        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && !Intent.ACTION_PACKAGE_REPLACED.equals(action);
        if (isReplacing) {
            LogFacade.logInfo(String.format("ApkUpdateReceiver got the following action - [%s] with EXTRA_REPLACING true --> ignore.", action));
            return;
        }

        // REPLACED counts as added, so an updated APK is backed up again and added to the
        // restricted packages.
        boolean isAdded = Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action);

        if (isAdded) {
            appStateTracker.backupApk(packageName);
        }

        // Called for every change that passes the filters above, including removals, and before
        // isBulkMode() is read.
        appManager.onAppChanged();

        if (appManager.isBulkMode()) {
            LogFacade.logInfo("We are in bulk mode");
            // In bulk mode a single delayed job is scheduled instead of a per-package job. The
            // delay runs until the stored bulk-mode end time.
            cloudUpdater.scheduleOneTimeJobWithDelay(false, true, appInventory.getBulkModeUntil() - System.currentTimeMillis(), TAG);
        } else {
            if (isAdded) {
                cloudUpdater.scheduleOneTimeJobWithPackage(false, false, packageName, action, TAG);
                // Add the package to the restrictedPackages
                packageHandler.addPackage(packageName);
            } else {
                // Removals and any other actions schedule a job without a package name.
                cloudUpdater.scheduleOneTimeJob(false, false, TAG);
            }
        }
    }
}
