/*
 * Writes readable lines to the app log about storage, location and SMS permissions, device
 * security settings and scan settings. It is a singleton built once by initialize, and getInstance
 * returns null before that. Each permission report logs the current state on its first call in the
 * process, then only when the current state differs from the value saved under that permission's
 * preference key. The class reads those keys but never writes them. The static logError and
 * formatLogMessage work without an instance.
 */
package com.velrino.zonealarm.mobilesecurity.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.sms.SmsPermissionHelper;

/*
 * Provides methods for logging of the user's (device's) permissions.
 */

public class PermissionLogger {

    /**
     * Set once by initialize and never replaced afterwards.
     */
    private static PermissionLogger instance;
    private Context context;
    private final SharedPreferences preferences;
    private final MessageSink debugLogger;
    /**
     * Forwards to AppLogger.info; each public permission method passes this sink to its report
     * method.
     */
    private final MessageSink infoLogger;

    /**
     * Lets each report method write at whichever log level it is given, without knowing which one.
     */
    private interface MessageSink {
        void log(String s);
    }

    /*
     * Tracks whether each permission is being checked for the first time; a first check
     * always logs the current state, later checks log only when it differs from the saved one.
     */

    private static final class PermissionFlags {

        /**
         * Static, so the first-check state belongs to the process rather than the instance, and it
         * resets only when the process restarts.
         */
        private static boolean storageFirstCheck = true;
        private static boolean locationFirstCheck = true;
        private static boolean smsFirstCheck = true;
    }

    private PermissionLogger(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        this.debugLogger = new MessageSink() { public void log(String message) { AppLogger.debug(message); } };
        this.infoLogger = new MessageSink() { public void log(String message) { AppLogger.info(message); } };
    }

    public static void initialize(Context context) {
        // Later calls are ignored, so the first context passed is the one kept.
        if (instance == null) {
            instance = new PermissionLogger(context);
        }
    }

    public static PermissionLogger getInstance() {
        return instance;
    }

    public void logStoragePermission() {
        reportStoragePermission(this.infoLogger);
    }

    /**
     * Example: saved false and now allowed logs "allowed"; saved true and now allowed logs
     * nothing. A missing saved value reads as false, so a granted permission is logged on every
     * later call until something stores true.
     */
    private void reportStoragePermission(MessageSink logger) {
        if (PermissionFlags.storageFirstCheck) {
            if(PermissionRequests.hasStoragePermission(context))
                logger.log("Storage permission allowed");
            else
                logger.log("Storage permission denied");
            // Cleared after the first report, so every later call goes down the comparison path.
            PermissionFlags.storageFirstCheck = false;
        } else {
            boolean savedStorageState = this.preferences.getBoolean(PreferenceKeys.PermissionKeys.storagePermissionStateKey, false);
            boolean currentStorageState = PermissionRequests.hasStoragePermission(context);
            if(savedStorageState != currentStorageState)
                if(currentStorageState)
                    logger.log("Storage permission allowed");
                else
                    logger.log("Storage permission denied");
        }
    }

    public void logLocationPermission() {
        reportLocationPermission(this.infoLogger);
    }

    /**
     * Same first-check and saved-versus-current logic as the storage report, using the location
     * key and flag.
     */
    private void reportLocationPermission(MessageSink logger) {
        if (PermissionFlags.locationFirstCheck) {
            if(PermissionRequests.hasLocationPermission(context))
                logger.log("Location permission allowed");
            else
                logger.log("Location permission denied");
            PermissionFlags.locationFirstCheck = false;
        } else {
            boolean savedLocationState = this.preferences.getBoolean(PreferenceKeys.PermissionKeys.locationPermissionStateKey, false);
            boolean currentLocationState = PermissionRequests.hasLocationPermission(context);
            if(savedLocationState != currentLocationState)
                if(currentLocationState)
                    logger.log("Location permission allowed");
                else
                    logger.log("Location permission denied");
        }
    }

    public void logSmsPermission() {
        reportSmsPermission(this.infoLogger);
    }

    private void reportSmsPermission(MessageSink logger) {
        if (PermissionFlags.smsFirstCheck) {
            // SMS here means the permission to receive SMS, as checked by SmsPermissionHelper.
            if(SmsPermissionHelper.hasReceiveSmsPermission(context))
                logger.log("Sms permission allowed");
            else
                logger.log("Sms permission denied");
            PermissionFlags.smsFirstCheck = false;
        } else {
            boolean savedSmsState = this.preferences.getBoolean(PreferenceKeys.PermissionKeys.smsPermissionStateKey, false);
            boolean currentSmsState = SmsPermissionHelper.hasReceiveSmsPermission(context);
            if(savedSmsState != currentSmsState)
                if(currentSmsState)
                    logger.log("Sms permission allowed");
                else
                    logger.log("Sms permission denied");
        }
    }

    /**
     * Only reports the caller's values and does no detection itself; all three lines are written
     * at info level on every call.
     */
    public void logDeviceSettings(boolean unknownSourcesEnabled, boolean isDebuggable, boolean isRooted) {
        if (unknownSourcesEnabled) {
            AppLogger.info("Unknown sources apps are allowed");
        } else {
            AppLogger.info("Unknown sources apps not allowed");
        }
        if (isDebuggable) {
            AppLogger.info("USB debugging mode is on");
        } else {
            AppLogger.info("USB debugging mode is off");
        }
        if (isRooted){
            AppLogger.info("Device is rooted");
        } else {
            AppLogger.info("Device is not rooted");
        }
    }

    public void logScanSettings() {
        if (BackgroundScanAlarmManager.isAlarmEnabled(context)) {
            AppLogger.info("Background scans are enabled");
        } else {
            AppLogger.info("No background scans");
        }
        // A disabled preference is reported as allowing only high-risk notifications, not as no
        // notifications at all.
        if (AppUtils.getInstance().isPrefEnabled()) {
            AppLogger.info("Send notifications are allowed");
        } else {
            AppLogger.info("Only high-risk notifications are allowed");
        }
    }

    public String getItemKind(AppScanResult scanResult) {
        // Status 1 is labelled "App"; any other status, including unknown ones, is labelled
        // "File".
        return (scanResult.getStatus() == 1) ? "App" : "File";
    }

    private static String formatLogMessage(String message) {
        // E.g. "Scan failed" becomes "***  Scan failed", so these error lines stand out in the
        // log.
        String prefix = "***  ";
        return prefix + message;
    }

    /**
     * Static, so it can be called before initialize has created the instance.
     */
    public static void logError(String message, Exception e) {
        AppLogger.error(formatLogMessage(message), e);
    }
}
