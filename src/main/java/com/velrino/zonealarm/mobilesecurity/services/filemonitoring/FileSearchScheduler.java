/*
 * Runs an hourly background check for apk files that the app database does not yet hold, and
 * starts a full storage scan when it finds one. init must run before getInstance, which otherwise
 * returns null. onAlarmWake searches unless the app is forced to the foreground, and then
 * schedules the next alarm, so each wake sets up the following one. As a ScanStateListener the
 * class cancels that alarm when the app enters the foreground and schedules it when the app goes
 * to the background.
 */
package com.velrino.zonealarm.mobilesecurity.services.filemonitoring;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanStateListener;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;
import com.velrino.zonealarm.mobilesecurity.wifidb.AppsDbHelper;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileSearchScheduler implements ScanStateListener {
    private static final String TAG = "b";

    private static FileSearchScheduler instance;
    private Context context;

    private SharedPreferences prefs = null;

    private FileSearchScheduler(Context c) {
        this.context = c;
        this.prefs =  c.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the application context, so the singleton does not hold on to an activity.
     */
    public static void init(Context context) {
        instance = new FileSearchScheduler(context.getApplicationContext());
    }

    public static FileSearchScheduler getInstance() {
        return instance;
    }

    /**
     * Stops at the first file for which getApkByPath with argument 2 returns null, and submits one
     * full scan on a new single-thread executor; the remaining files are not checked. If the
     * canonical path throws, the lookup uses an empty string. A null result from the searcher, or
     * an exception, skips the loop.
     */
    public void searchFiles() {
        AppLogger.debug("Perform file search");

        Collection<File> files = null;

        try {
            files = new ApkFileSearcher(context).search();
        } catch (Exception e) {
            AppLogger.error("Search for apk files", e);
            ZaApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("File Search Scheduler")
                    .setAction("Search for apk files")
                    .build());

            if (AppUtils.getInstance().isCrashlyticsReady()) {
                Crashlytics.logException(e);
            }
        }

        if (files != null) {
            AppsDbHelper appsDbHelper = AppsDbHelper.getInstance();
            for (File file : files) {
                // if this file is already known to us, we can skip it.
                String canonicalPath = "";
                try {
                    canonicalPath = file.getCanonicalPath();
                } catch(IOException e) {
                    AppLogger.error("Error! while trying to get the canonical path of a file");
                }
                if (appsDbHelper.getApkByPath(canonicalPath, 2) == null) {
                    AppLogger.info("New file has found -> Launch full device storage scan");
                    ZaApplication.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("File Search Scheduler")
                            .setAction("New file found")
                            .build());

                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(() -> scanDeviceStorage());
                    break;
                }
            }
        } else {
            AppLogger.info("Files' search result in null");
        }
    }

    private static void scanDeviceStorage() {
        // Both callbacks are null, so nothing here is told when the scan ends.
        AppThreatManager.getInstance().scanAppsAndFiles((ScanCallback) null, (ScanCallback) null);
    }

    /*
	 * Set the alarm if it has been enabled
	 */
    public void scheduleAlarm() {
        // Request code 2 with FLAG_CANCEL_CURRENT replaces any earlier pending alarm from this
        // class, so at most one is pending. RTC fires at a wall-clock time but does not wake a
        // sleeping device, and 3600000 ms is one hour.
        if (BackgroundScanAlarmManager.isAlarmEnabled(context)) {
            Intent alarmIntent = new Intent(context, BackgroundScanAlarmManager.AlarmReceiver.class);
            alarmIntent.putExtra("com.velrino.zonealarm.mobilesecurity.services.ALARM_TYPE", 2);
            PendingIntent sender = PendingIntent.getBroadcast(context, 2, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Get the AlarmManager service
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Search again in one hour
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 3600000L, sender);

            saveScanTime();

            AppLogger.info("Start file-search loop");
        }
    }

    /**
     * Saves in the prefs the time of file scan
     */
    private void saveScanTime() {
        // Records when the alarm was set, not when a search ran; a failed commit is only logged.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("BACKGROUND_SEARCH_FILE_TIME", System.currentTimeMillis());
        if (!editor.commit()) {
            AppLogger.error(TAG + ", commitScanTime: commit background file search failed");
        }
    }

    /**
     * The next alarm is requested whether or not a search ran, but scheduleAlarm sets it only when
     * the alarm setting is enabled.
     */
    public static void onAlarmWake() {
        FileSearchScheduler fileSearchScheduler = getInstance();

        if (ServiceState.isForceForeground()) {
            AppLogger.info("Wake by alarm to search files, but application is running in foreground, returning...");
        } else {
            AppLogger.debug("Wake by alarm, start background search for files");
            fileSearchScheduler.searchFiles();
        }

        fileSearchScheduler.scheduleAlarm();
    }

    @Override
    public void onForeground(Context context) {
        // This intent lacks the ALARM_TYPE extra, but PendingIntent matching ignores extras. The
        // same receiver class and request code 2 are therefore enough to find and cancel the
        // scheduled alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 2, new Intent(context, BackgroundScanAlarmManager.AlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
    }

    @Override
    public void onBackground(Context context) {
        scheduleAlarm();
    }
}
