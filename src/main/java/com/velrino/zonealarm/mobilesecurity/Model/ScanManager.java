/*
 * Starts the app, file, root and device-settings scans and folds their four result codes into one
 * overall scan state. startScan resets progress and a shared counter. Each scan's callback records
 * its result through recordProgress, and the fourth report computes the overall state. A
 * first-scan flag, stored as false once cleared, is dropped when the state becomes 2. getState
 * lets the SDK init status settle a scan that is still running.
 */
package com.velrino.zonealarm.mobilesecurity.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.NetworkCallback;
import com.velrino.zonealarm.mobilesecurity.lacoon.mitm.MitmIntentService;
import com.velrino.zonealarm.mobilesecurity.lacoon.root.RootScanner;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.DeviceSettingsScanner;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;

import java.util.concurrent.atomic.AtomicInteger;

public class ScanManager {

    /**
     * Each progress starts with result 4 and state 3, and the third argument is its type tag.
     */
    private final ScanProgress appsProgress = new ScanProgress(4, 3, 2);
    private final ScanProgress filesProgress = new ScanProgress(4, 3, 5);
    private final ScanProgress rootProgress = new ScanProgress(4, 3, 1);
    private final ScanProgress settingsProgress = new ScanProgress(4, 3, 4);
    private final SharedPreferences prefs;
    private int state;
    /**
     * Counts scan callbacks since the last startScan, which resets it so that only the fourth
     * report of a run triggers the overall state.
     */
    private AtomicInteger finishedCount = new AtomicInteger(0);
    private boolean firstScanPending;

    /**
     * The first scan is pending only while the stored flag is still true (default true) and the
     * SDK has not completed its first scan. The state defaults to 3 when none is stored.
     */
    public ScanManager(Context context) {
        prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        boolean shouldFirstTimeScanBeShowed = prefs.getBoolean("com.velrino.zonealarm.mobilesecurity.Model.FIRST_TIME_SCAN", true);
        setFirstScanPending(shouldFirstTimeScanBeShowed && !GallarixSdkManager.getInstance().isFirstScanCompleted());
        setState(prefs.getInt("com.velrino.zonealarm.mobilesecurity.Model.SCAN_STATE", 3));
    }

    /**
     * Moving to state 2 clears the pending first scan. Moving to 1 resets every progress to state
     * 1, but their results are left as they were.
     */
    private void setState(int state) {
        if (isFirstScanPending() && state == 2) {
            setFirstScanPending(false);
        }

        if (state == 1) {
            appsProgress.setState(1);
            filesProgress.setState(1);
            rootProgress.setState(1);
            settingsProgress.setState(1);
        }

        this.state = state;
    }

    public int getState() {
        // While a scan is running, the SDK init status decides the outcome
        if (state == 1) {
            // Init status 1 turns a running scan into 2 and -1 into 3, and any other status leaves
            // it at 1. The field is set directly, so this path does not clear the first-scan flag
            // the way setState does.
            if (GallarixSdkManager.getInitStatus() == 1) {
                state = 2;
            } else if (GallarixSdkManager.getInitStatus() == -1) {
                state = 3;
            }
        }

        return state;
    }

    /**
     * Only false is written, with a synchronous commit; setting true changes the in-memory flag
     * alone.
     */
    private void setFirstScanPending(boolean firstScanPending) {
        if (!firstScanPending) {
            prefs.edit().putBoolean("com.velrino.zonealarm.mobilesecurity.Model.FIRST_TIME_SCAN", false).commit();
        }

        this.firstScanPending = firstScanPending;
    }

    private boolean isFirstScanPending() {
        return firstScanPending;
    }

    /**
     * True only while the first scan is still pending and the state, after getState's SDK check,
     * is 3.
     */
    public boolean isScanFinished() {
        return isFirstScanPending() &&
                getState() == 3;
    }

    public boolean isAlertActive() {
        return GallarixSdkManager.getInstance().isInitSucceededBefore();
    }

    /**
     * Type 1 is root, 3 is settings, 2 is apps and 5 is files; any other code gives null.
     */
    public ScanProgress getProgress(int type) {
        switch (type) {
            case 1:
                return rootProgress;
            case 3:
                return settingsProgress;
            case 2:
                return appsProgress;
            case 5:
                return filesProgress;
            default:
                return null;
        }
    }

    /**
     * State and counter are reset before any scanner starts so that each of the four callbacks
     * counts toward this run. The MITM service is started too but never reports to the counter. If
     * a starter throws, the exception is logged, the starters after it are skipped, and fewer than
     * four reports can arrive.
     */
    public void startScan(Context context, NetworkCallback networkCallback) {
        setState(1);
        finishedCount.set(0);
        try {
            AppThreatManager.getInstance().scanAppsAndFiles(result -> onAppScanDone(networkCallback, result),
                    this::onFileScanDone);

            RootScanner.getInstance().startScan(this::onRootScanDone);

            DeviceSettingsScanner.getInstance().scanDeviceSettings(this::onSettingsScanDone);

            MitmIntentService.startMitmService(context.getApplicationContext(), 1);
        } catch (Exception e) {
            AppLogger.error("Error in scans", e);
        }
    }

    private void onAppScanDone(NetworkCallback networkCallback, int result) {
        recordProgress(appsProgress, result);
        // The caller's callback gets true only when the app result is 0.
        networkCallback.onResult(result == 0);
        AppLogger.info("UI scan for apps finished");
    }

    private void onFileScanDone(int result) {
        recordProgress(filesProgress, result);
        AppLogger.info("UI scan for files finished");
    }

    private void onRootScanDone(int result) {
        recordProgress(rootProgress, result);
        AppLogger.info("UI scan for root finished");
    }

    private void onSettingsScanDone(int result) {
        recordProgress(settingsProgress, result);
        AppLogger.info("UI scan for device settings finished");
    }

    /**
     * incrementAndGet makes the count atomic, so exactly one report, the fourth, computes the
     * overall state even if callbacks arrive on different threads.
     */
    private int recordProgress(ScanProgress progress, int result) {
        progress.setResult(result);
        progress.setState(4);
        // The overall state is computed once all four scans have reported
        if (finishedCount.incrementAndGet() == 4) {
            updateOverallState();
        }
        return result;
    }

    /**
     * All four results 0 gives state 2, and any result 4, or all four 1, gives 3. Any other mix
     * gives 4: for example results 0, 0, 1, 0 contain no 4 and are not all 1, so the state becomes
     * 4.
     */
    private void updateOverallState() {
        if (appsProgress.getResult() == 0 &&
                filesProgress.getResult() == 0 &&
                rootProgress.getResult() == 0 &&
                settingsProgress.getResult() == 0
                ) {
            setState(2);
        } else if (appsProgress.getResult() == 4 ||
                filesProgress.getResult() == 4 ||
                rootProgress.getResult() == 4 ||
                settingsProgress.getResult() == 4 ||
                (appsProgress.getResult() == 1 &&
                        filesProgress.getResult() == 1 &&
                        rootProgress.getResult() == 1 &&
                        settingsProgress.getResult() == 1)) {
            setState(3);
        } else {
            setState(4);
        }
    }

    /**
     * Holds one scan's result and display state. The setters are package-private, so only this
     * package updates them.
     */
    public static class ScanProgress {
        private int result;
        private int state;
        private int type;

        ScanProgress(int result, int state, int type) {
            this.result = result;
            this.state = state;
            this.type = type;
        }

        public int getResult() {
            return result;
        }

        void setResult(int result) {
            this.result = result;
        }

        public int getState() {
            return state;
        }

        void setState(int state) {
            this.state = state;
        }
    }
}
