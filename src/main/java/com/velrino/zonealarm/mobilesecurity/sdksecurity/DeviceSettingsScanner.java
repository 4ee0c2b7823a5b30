/*
 * Runs the SDK's device settings scan and turns its result into two stored booleans, USB debugging
 * and unknown sources, which later callers read without rescanning. init(Context) must run once
 * before getInstance(). scanDeviceSettings hands the SDK a callback. On completion, the first
 * result is parsed and saved to preferences and the event database. Only then is the caller's
 * callback given the status.
 */
package com.velrino.zonealarm.mobilesecurity.sdksecurity;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorConverter;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorDetails;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorFindings;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanCallback;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.gallarix.sdk.SBMClient;
import com.gallarix.sdk.SBMScanResult;

import java.util.List;

public class DeviceSettingsScanner {
    private static DeviceSettingsScanner instance;
    private final SharedPreferences preferences;

    public static void init(Context context) {
        instance = new DeviceSettingsScanner(context);
    }

    public static DeviceSettingsScanner getInstance() {
        return instance;
    }

    private DeviceSettingsScanner(Context context) {
        preferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
    }

    public void scanDeviceSettings(final ScanCallback scanCallback) {
        try {
            SBMClient client = GallarixSdkManager.getClient();
            // Exceptions thrown while starting the scan, for example when
            // GallarixSdkManager.create has not run, go to logErrorWithCallback instead of the
            // completion path.
            client.scan(list -> onScanResult(scanCallback, list), -1, null, 4);
        } catch (Exception e) {
            AppUtils.logErrorWithCallback("Failed to perform device settings scan", e, scanCallback);
        }
    }

    private void onScanResult(ScanCallback scanCallback, List<SBMScanResult> list) {
        // Only the first result is used, so the list must be non-empty.
        SBMScanResult sbmScanResult = list.get(0);
        int status = sbmScanResult.getStatus();
        // Saving comes before the callback, so a callback that reads isAdbEnabled or
        // isUnknownSourcesEnabled sees this scan's values.
        saveScanResult(sbmScanResult);
        AppLogger.info("Finished scanning device settings (result: " + status + ")");
        if(scanCallback!=null)
        {
            scanCallback.onScanFinished(status);
        }

    }

    private void saveScanResult(SBMScanResult result) {
        // Both start false and are written on every successful parse, so a setting absent from the
        // details clears an earlier true.
        boolean isDebuggingEnabled = false;
        boolean isUnknownSourcesEnabled = false;
        if (result != null && result.getStatus() == 0) {
            try {
                List<ThreatFactorDetails> threatFactorDetailsList = ThreatFactorConverter.toThreatFactorDetails(GallarixSdkManager.getClient().getDetails());

                for (ThreatFactorDetails threatFactorDetails : threatFactorDetailsList) {
                    // Example: a device_settings entry whose OS_INTEGRITY_COMPROMISED group lists
                    // ADB_ENABLED but not UNKNOWN_SOURCES stores true for debugging and false for
                    // unknown sources.
                    if ("device_settings".equals(threatFactorDetails.getMetadata().getType())) {
                        for (ThreatFactorFindings findings : threatFactorDetails.getFindings()) {
                            if ("OS_INTEGRITY_COMPROMISED".equals(findings.getGroup())) {
                                final List<String> threatFactors = findings.getThreatFactors();
                                if (!CollectionUtils.isEmpty(threatFactors)) {
                                    if (threatFactors.contains("ADB_ENABLED")) {
                                        isDebuggingEnabled = true;
                                    }
                                    if (threatFactors.contains("UNKNOWN_SOURCES")) {
                                        isUnknownSourcesEnabled = true;
                                    }
                                }
                                // Stops at the first matching group within this entry; the
                                // remaining details entries are still examined.
                                break;
                            }
                        }
                    }
                }
                // commit() stores synchronously before the database events are added; an exception
                // anywhere in this block is logged and skips the remaining steps.
                preferences.edit()
                        .putBoolean(PreferenceKeys.usbDebuggingStateKey, isDebuggingEnabled)
                        .putBoolean(PreferenceKeys.unknownSourcesKey, isUnknownSourcesEnabled)
                        .commit();
                EventsDbHelper.getInstance().addUsbDebuggingEvent(isDebuggingEnabled, false);
                EventsDbHelper.getInstance().addUnknownSourcesEvent(isUnknownSourcesEnabled, false);
            } catch (Exception e) {
                AppUtils.logError("Fail to parse device settings json", e);
            }

        } else {
            AppLogger.info("Failed to scan device settings. Reason: " + result.toString());
        }
    }

    /**
     * Returns the last stored value, or false if no successful scan has saved one.
     */
    public boolean isAdbEnabled() {
        return preferences.getBoolean(PreferenceKeys.usbDebuggingStateKey, false);
    }

    public boolean isUnknownSourcesEnabled() {
        return preferences.getBoolean(PreferenceKeys.unknownSourcesKey, false);
    }
}
