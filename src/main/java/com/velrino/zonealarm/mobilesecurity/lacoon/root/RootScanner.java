/*
 * Runs the SDK root scan and keeps its outcome as a boolean in shared preferences, which isRooted
 * reads back. init must run before getInstance, which otherwise returns null. startScan requests
 * scan type 1; the callback hands the result list to processResults, then reports the first status
 * to an optional ScanCallback. processResults searches the SDK's threat-factor details for a root
 * finding, posts a device notification when it finds one, and records a root-check event. setMuted
 * stores the root mute flag and posts the device notification again.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.root;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorConverter;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorDetails;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorFindings;
import com.velrino.zonealarm.mobilesecurity.Notifications.DeviceNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanCallback;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.gallarix.sdk.SBMScanResult;

import java.util.List;

/**
 * Helper class for root
 */

public class RootScanner {
    private static RootScanner instance;
    private SharedPreferences preferences;
    private Context context;

    private RootScanner(Context context){
        this.context = context;
        preferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
    }

    public static void init(Context context)
    {
        instance = new RootScanner(context);

    }

    public static RootScanner getInstance()
    {
        return instance;
    }

    /**
     * Check if rooted
     */
    public boolean isRooted() {
        return preferences.getBoolean(PreferenceKeys.rootStateKey, false);
    }

    /**
     * Scan for root
     * @param mScanCallback
     */
    public void startScan(ScanCallback mScanCallback) {

        try {
            // Exceptions thrown while starting the scan go to logErrorWithCallback with the same
            // callback, which may be null, as in the call from MitmIntentService.
            GallarixSdkManager.getClient().scan(scanResult -> onScanResult(mScanCallback, scanResult), -1, null, 1);
        } catch (Exception e) {
            AppUtils.logErrorWithCallback("Failed to perform root scan", e, mScanCallback);
        }
    }

    private void onScanResult(ScanCallback mScanCallback, List<SBMScanResult> result) {
        // Expects at least one result; only the first one's status is logged and reported.
        int scanResult = result.get(0).getStatus();
        AppLogger.info("Finished scanning root (result: " + scanResult + ")");
        processResults(result);
        if (mScanCallback != null) {
            mScanCallback.onScanFinished(scanResult);
        }
    }

    /* process sdk's result and save it in shared preferences */
    public void processResults(List<SBMScanResult> results) {

        // Starts from false for each successful scan, so a clean scan clears a root state
        // found earlier.
        boolean newRootState = false;

        // After a failed scan, or an exception while reading details, the stored root state is
        // left unchanged.
        if (results.get(0).getStatus() == 0) {

            try {
                List<ThreatFactorDetails> factorDetails;

                factorDetails = ThreatFactorConverter.toThreatFactorDetails(GallarixSdkManager.getClient().getDetails());
                outerloop:
                for (ThreatFactorDetails threatFactorDetails : factorDetails) {

                    // Only details of type "root" are searched, and only a finding in group
                    // "JAILBROKEN_ROOTED" counts as rooted.
                    if ("root".equals(threatFactorDetails.getMetadata().getType())) {

                        for (ThreatFactorFindings findings : threatFactorDetails.getFindings()) {

                            if("JAILBROKEN_ROOTED".equals(findings.getGroup())) {
                                // The first match writes true, posts the notification and leaves
                                // both loops, so later details are not inspected.
                                newRootState = true;
                                preferences.edit().putBoolean(PreferenceKeys.rootStateKey, true).commit();
                                ZaNotificationManager.getInstance().handleAction(new DeviceNotification(1));
                                break outerloop;
                            }

                        }
                    }

                }

                // Runs whether or not root was found, storing and reporting the newly found state.
                preferences.edit().putBoolean(PreferenceKeys.rootStateKey, newRootState).commit();
                // The event is added after every successful scan, whether root was found or not.
                EventsDbHelper.getInstance().addRootCheckEvent(newRootState, true);

            } catch (Exception e) {
                AppUtils.logError("Fail to parse root json", e);
            }
        }
        else {
            AppLogger.info("Failed to scan root. Reason: " + results.get(0).toString());
        }
    }

    public void setMuted(SharedPreferences mutedPreferences, boolean value) {
        if (null == mutedPreferences) {
            AppLogger.debug("Shared Preference for mutes is null");
            // A null argument falls back to the mute preferences file opened from the stored
            // context.
            mutedPreferences =  context.getSharedPreferences(PreferenceKeys.MuteKeys.muteSharedPreferencesKey, Context.MODE_PRIVATE);
        }
        mutedPreferences.edit().putBoolean(PreferenceKeys.MuteKeys.rootMuteKey, value).commit();
        notifyOnMainThread();
    }

    public void notifyOnMainThread()
    {
        // On the main thread the notification work moves to a new thread; on any other thread it
        // runs directly on the caller.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showRootNotification();
                }
            }).start();
        }
        else {
            showRootNotification();
        }
    }

    private void showRootNotification(){
        AppLogger.info("Mute root vulnerability");
        // Posts the same DeviceNotification(1) that processResults posts when it finds root.
        ZaNotificationManager.getInstance().handleAction(new DeviceNotification(1));
    }

}
