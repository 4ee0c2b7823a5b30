/*
 * Runs network security checks on the IntentService worker thread, driven by an integer state
 * extra: 1 marks a foreground check, other values background ones, and 5 is used when the extra is
 * missing. onHandleIntent drops background requests when background scanning is off.
 * handleActionCheckMitm reschedules background scans and applies tutorial, client and license
 * gates, then starts an SDK scan. The scan callback passes the result through
 * onNetworkScanFinished to processNetworkResult. That method saves the result, posts
 * notifications, broadcasts it to the UI for state 1, or opens an alert activity for a level-1
 * network.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.mitm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.velrino.zonealarm.mobilesecurity.Activities.AlertActivity;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorUtils;
import com.velrino.zonealarm.mobilesecurity.Notifications.NetworkNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.WifiConnectionNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.lacoon.captive.CaptiveNetworkChecker;
import com.velrino.zonealarm.mobilesecurity.lacoon.root.RootScanner;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.NetworkHelper;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanStateListener;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.services.whitelist.WhiteListManager;
import com.crashlytics.android.Crashlytics;
import com.gallarix.sdk.SBMScanResult;

import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class MitmIntentService extends IntentService implements ScanStateListener {

    private static final String TAG = "MitmIntentService";

    private static final String ACTION_CHECK_MITM = "com.velrino.zonealarm.mobilesecurity.lacoon.mitm.action.CHECKMITM";

    private static final String EXTRA_STATE = "com.velrino.zonealarm.mobilesecurity.lacoon.mitm.extra.STATE";

    private ArpScanScheduler scheduler;

    public MitmIntentService() {
        super("MitmIntentService");
    }

    /**
     * Starts the service only when AppUtils.isInstallAllowed() holds; otherwise it just logs, and
     * also reports to Crashlytics when enabled. Always returns null.
     */
    public static Void startMitmService(Context context, int state) {
        Intent intent = new Intent(context, MitmIntentService.class);
        intent.setAction(ACTION_CHECK_MITM);

        intent.putExtra(EXTRA_STATE, state);

        if (AppUtils.isInstallAllowed()) {
            context.startService(intent);
        } else {
            if (AppUtils.isCrashlyticsEnabled()) {
                Crashlytics.logException(new Exception("Can't start Mitm's service - not safe"));
            }
            AppLogger.info("Can't start Mitm's service - not safe");
        }

        return null;
    }

    /**
     * Returns null when install is not allowed, so callers must handle null. Request code 0 with
     * FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and only replaces its state
     * extra.
     */
    public static PendingIntent createPendingIntent(Context context, int state) {
        Intent intent = new Intent(context, MitmIntentService.class);
        intent.setAction(ACTION_CHECK_MITM);
        intent.putExtra(EXTRA_STATE, state);

        PendingIntent pendingIntent = null;
        if (AppUtils.isInstallAllowed()) {
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            if (AppUtils.isCrashlyticsEnabled()) {
                Crashlytics.logException(new Exception("Don't create pending intent for schedule mitm service - not safe"));
            }
            AppLogger.info("Don't create pending intent for schedule mitm service - not safe");
        }
        return pendingIntent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CHECK_MITM.equals(action)) {
                // A missing extra becomes 5, which handleActionCheckMitm treats as a routine
                // background run.
                int state = intent.getIntExtra(EXTRA_STATE, 5);
                Context context = getApplicationContext();
                // A foreground request (state 1) still runs when background scanning is disabled.
                if (!BackgroundScanAlarmManager.isAlarmEnabled(context) && state != 1) {
                    AppLogger.info("Background Network Scan is disabled");
                    return;
                }
                handleActionCheckMitm(state, context);
            }
        }
    }

    /**
     * Handle action of checking MITM.
     */
    private void handleActionCheckMitm(int state, Context context) {

        AppUtils appUtils = AppUtils.getInstance();

        if (context == null) {
            return;
        }

        AppLogger.info("handleActionCheckMitm, state: " + state);
        if (state != 1) {
            AppLogger.info("handleActionCheckMitm - Running mitm service from background...");
            // Each background run re-arms the next scheduled scan first, so scheduling continues
            // even when this run returns early below.
            initScheduler(context);

            appUtils.sendWdus();

            /* if running in background and app is foreground -> don't handle network */
            if (state == 5 && ServiceState.isForceForeground()) {
                AppLogger.info("handleActionCheckMitm - App is running is foreground, returning...");
                return;
            }
        }

        boolean isLicensed = LicenseManager.getInstance().isActive();

        // Checked before the license branch, so a client still in the tutorial returns here
        // without its notifications being cleared.
        if (!hasPrivilegeToScan(context, appUtils)) {
            return;
        }

        if(isLicensed) {
            // Network-change states 3 and 4 skip scanning while the app is in the foreground and
            // only broadcast that the shown result is not updated.
            if ((state == 3 || state == 4)
                    && ServiceState.isForceForeground())
            {
                AppLogger.info("Network-changed's scan, app in foreground -> pop up result-not-updated dialog");
                sendBroadcast(new Intent("mitmActionBackground"));
                return;
            }

            // Foreground checks refresh the whitelist; background checks also start a root scan
            // with no callback.
            if (state == 1) {
                WhiteListManager.getInstance().refreshWhiteList();
            } else {
                RootScanner.getInstance().startScan(null);
            }

            // The callback carries state through to result handling, which treats this scan type 3
            // as the network scan.
            GallarixSdkManager.getClient().scan(scanResult -> onNetworkScanFinished(context, state, scanResult), -1, null, 3);
        }
        else {
            AppLogger.info("license is not ok, returning from handleActionCheckMitm!");
            // Without an active license, any notifications already shown are cancelled.
            ZaNotificationManager.getInstance().cancelAllNotifications();
        }
    }

    private void onNetworkScanFinished(Context context, int state, List<SBMScanResult> result) {
        // Only the first SDK result is read. A non-zero status leaves checkResult null, and
        // processNetworkResult handles that case.
        int networkScanResult = result.get(0).getStatus();
        AppLogger.info("Finished scanning network (result: " + networkScanResult + ")");
        CheckResult checkResult = null;

        if (networkScanResult == 0) {
            checkResult = ThreatFactorUtils.getThreatNetworkFromTFDetails(context);
        }
        else {
            AppLogger.info("Failed to scan network. Reason: " + result.get(0).toString());
        }

        processNetworkResult(context, checkResult, state);
    }

    /*
     * save result and notify
     */
    private void processNetworkResult(Context context, CheckResult result, int state) {

        // Called even for a null result, before any of the null checks below.
        ArpScanScheduler.updateNetworkTime(result, context);

        if (result != null) {

            // Only a background check (any state but 1) records the network's info event.
            result.recordEvents(state != 1);

            /* handle new wifi notifications */
            if (result.isWifi()) {
                String wifiId = result.getBssid();
                if (isNewWifi(wifiId, context)) {
                    int wifiScanCombined = SecurityStatusManager.getInstance().getCombinedThreatLevel(result);
                    // Only combined levels 0 and 2 post the new Wi-Fi notification and mark the
                    // network as seen; a level-1 network stays unseen and is checked as new again
                    // next time.
                    if (wifiScanCombined == 0 || wifiScanCombined == 2) {

                        ZaNotificationManager.getInstance().handleAction(new WifiConnectionNotification(getApplicationContext(),result));

                        markWifiSeen(wifiId, context);
                    }
                }
            }

            ZaNotificationManager.getInstance().handleAction(new NetworkNotification(context, result));
        }

        // The bundle may carry a null result after a failed scan; foreground receivers get the
        // broadcast either way.
        Bundle bundle = new Bundle();
        bundle.putSerializable("CHECK_RESULT", result);

        /* foreground scan -> send broadcast */
        if (state == 1) {
            if (result != null) {
                result.save(context);
            }
            Intent intent = new Intent("mitmActionForeground");
            intent.putExtras(bundle);
            sendBroadcast(intent);
            AppLogger.info("finished network scan - send foreground broadcast");

            /* user is situated outside application so we open a pop up */
        } else if (result != null) {

            Intent alertIntent = null;

            int combinedScan = SecurityStatusManager.getInstance().getCombinedThreatLevel(result);

            if (combinedScan == 1) {

                // Read before result.save below, so this is the previously stored result, not the
                // current one.
                CheckResult oldResult = CheckResult.getLast(context);

                /* network name is not available (Android O constrains) */
                if (result.isSsidFromFallback()) {
                    // When the name comes from the fallback, the BSSID is not compared; the alert
                    // fires only on the first stored result or for network-change states 3 and 4.
                    if ((oldResult == null) || (state == 3) || (state == 4)) {
                        alertIntent = createAlertIntent(context, result.getSsid());
                        AppLogger.info("send malicious network popup (Android O)");
                    }
                } else if (oldResult == null || (result.getBssid() != null && !result.getBssid().equals(oldResult.getBssid()))
                        || SecurityStatusManager.getInstance().getCombinedThreatLevel(oldResult) == 0) {
                    // Otherwise the alert fires when there is no earlier result, when the BSSID
                    // differs from the earlier one, or when the earlier network was level 0.
                    // Staying on the same level-1 BSSID therefore raises the alert only once.
                    alertIntent = createAlertIntent(context, result.getSsid());
                    AppLogger.info("send malicious network popup (regular)");
                }
            }

            // Saved before the alert starts, so the next run compares against this result.
            result.save(context);

            if (alertIntent != null) {
                context.startActivity(alertIntent);
            }
        }
    }

    private Intent createAlertIntent(Context context, String ssid) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("network_name", ssid);
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The pending type is set statically on AlertActivity before the intent is launched.
        AlertActivity.setPendingType(1);
        return intent;
    }

    private void initScheduler(Context context) {
        scheduler = ArpScanScheduler.create(context);
        // Cancelling before scheduling keeps a single pending background scan.
        scheduler.cancelScan();
        scheduler.scheduleScan(getScanType(context));

        BackgroundScanAlarmManager.getInstance().triggerMissedRoutineAlarm();
    }

    /*
     * Map the current connectivity type to a scan type.
     */
    private static int getScanType(Context context) {
        int connectivity = CaptiveNetworkChecker.getNetworkType(context);
        int scanType;
        // Connectivity types 0 and 1 map to scan type 0, and types 2 and 3 map to scan type 1; any
        // other value is logged and falls back to 0.
        switch (connectivity) {
            case 0:
                scanType = 0;
                break;
            case 1:
                scanType = 0;
                break;
            case 2:
            case 3:
                scanType = 1;
                break;
            default:
                AppLogger.warn("Unfamiliar ConnectivityType!");
                scanType = 0;
        }
        return scanType;
    }

    private boolean hasPrivilegeToScan(Context context, AppUtils appUtils) {

        SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);

        // The default of true makes a missing flag count as an unfinished tutorial, which blocks
        // the scan.
        if (prefs.getBoolean(PreferenceKeys.shouldShowTutorialKey, Boolean.TRUE)) {
            AppLogger.info("privilegeToScan, user didn't finish tutorial - returning");
            return false;
        }

        if (appUtils.isClientDisabled()) {
            AppLogger.info("privilegeToScan, This client is using an old version, returning from MitmIntentService");
            return false;
        }

        return true;
    }

    /**
     * Check whether the wifi id is not yet marked as seen in SharedPref.
     */
    private boolean isNewWifi(String wifiId, Context context) {
        SharedPreferences wifiSharedPreferences = context.getSharedPreferences("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.wifi_shared_preferences_name", Context.MODE_PRIVATE);
        StringBuilder info = new StringBuilder();
        // The key is the BSSID, or the current network name when names are restricted; an absent
        // key means the network is new.
        boolean res = !wifiSharedPreferences.getBoolean(resolveWifiId(wifiId, info), false);
        if (res) {
            // record information, only if true

            AppLogger.info(info.toString());
        }
        return res;
    }

    /**
     * Put wifiId into SharedPref if not already there.
     */
    private void markWifiSeen(String wifiId, Context context) {
        SharedPreferences wifiSharedPreferences = context.getSharedPreferences("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.wifi_shared_preferences_name", Context.MODE_PRIVATE);
        String result = resolveWifiId(wifiId, null);

        if (!wifiSharedPreferences.getBoolean(result, false)) {
            // commit writes synchronously, so the flag is stored before processing continues.
            wifiSharedPreferences.edit().putBoolean(result, true).commit();
        }
    }

    /*
     * Resolve the wifi id; uses the current network name under Android O constrains.
     */
    private String resolveWifiId(String wifiId, StringBuilder info) {
        // When restricted, the passed id is replaced by the current network name. info is only
        // filled when non-null, as in the call from isNewWifi.
        if (NetworkHelper.getInstance().isNetworkNameRestricted()) {
            wifiId = NetworkHelper.getInstance().getNetworkName();
            if (info != null) {
                info.append("id of new wifi (Android O constrains) = " + wifiId);
            }
        }
        else {
            if (info != null) {
                info.append("id of new wifi = " + wifiId);
            }
        }

        return wifiId;
    }

    /*
     * Foreground -> cancel background scheduler
     */
    @Override
    public void onForeground(Context context) {
        final Intent intent = new Intent(context, MitmIntentService.class);
        intent.setAction(ACTION_CHECK_MITM);

        // PendingIntent matching ignores extras, so this matches the one from createPendingIntent
        // with request code 0. FLAG_CANCEL_CURRENT cancels it, and the alarm using it is then
        // cancelled.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // scheduler is set only by a background run or onBackground, so it may still be null here.
        if (scheduler == null) {
            scheduler = ArpScanScheduler.create(context);
        }
        scheduler.cancelScan();
    }

    /*
     * Background -> cancel and reschedule background scan
     */
    @Override
    public void onBackground(Context context) {
        scheduler = ArpScanScheduler.create(context);
        scheduler.cancelScan();
        scheduler.scheduleScan(getScanType(context));
    }

}
