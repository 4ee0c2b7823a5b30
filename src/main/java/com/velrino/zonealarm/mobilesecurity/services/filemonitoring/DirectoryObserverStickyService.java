/*
 * Keeps one PathFileObserver per directory path and sends apk files moved into those directories
 * to threat analysis, then turns the verdict into a notification or a dialog. Each start command
 * runs processIntent on a new thread under a static lock. An intent with "directories_path"
 * replaces every watcher and saves the set to shared preferences; a null intent, which is what a
 * sticky restart delivers, rebuilds watchers from that saved set. After either branch it restarts
 * the stagefright observer and, on N and later, registers the connectivity receiver. Observers
 * call onFileReceived, which hands apk files to AppThreatManager with this service as the
 * AnalysisListener.
 */
package com.velrino.zonealarm.mobilesecurity.services.filemonitoring;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.FileObserver;
import android.os.IBinder;

import com.velrino.zonealarm.mobilesecurity.Activities.ObserverDialogActivity;
import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Apps.PackageHelper;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Notifications.ApkThreatNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.DownloadNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.callbacks.AnalysisListener;
import com.velrino.zonealarm.mobilesecurity.callbacks.FileEventListener;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.receivers.ConnectivityChangedReceiver;
import com.velrino.zonealarm.mobilesecurity.services.stagefright.StagefrightDetector;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ru.megafon.antivzlom.R;

public class DirectoryObserverStickyService extends Service implements FileEventListener, AnalysisListener {

    /**
     * The static watchers map is changed only from processIntent inside synchronized(lock), so
     * concurrent start commands apply one after another.
     */
    private static final Object lock = new Object();
    private static HashMap<String, PathFileObserver> watchers = new HashMap<>();
    private FileObserver stagefrightObserver;

    public static ConnectivityChangedReceiver connectivityReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed and to call this
     * method with a null intent, which processIntent treats as a restore.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                processIntent(intent);
            }
        });

        thread.start();
        return START_STICKY;
    }

    /**
     * The flag comes from resources, and M and later return early. An earlier observer is stopped
     * before a new one replaces it, so repeated start commands keep a single watch on the library.
     * The detector's process id is reset before watching begins. Each CLOSE_NOWRITE event, which
     * is a close after read-only access, asks the detector to compare process ids.
     */
    private void startStagefrightDetection() {
        if (getResources().getBoolean(R.bool.should_detect_stagefright)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppLogger.info("Android 6 and up, no need to test stagefright");
                return;
            }

            if (stagefrightObserver != null) {
                stagefrightObserver.stopWatching();
            }

            StagefrightDetector.getInstance().resetProcessId();

            AppLogger.info("Starting stagefright detection...");

            stagefrightObserver = new FileObserver("/system/lib/libstagefright.so", FileObserver.CLOSE_NOWRITE) {
                @Override
                public void onEvent(int eventToCheck, String path) {
                    AppLogger.info("Got event startStageFrightObserver: " + eventToCheck + ", " + path);

                    StagefrightDetector.getInstance().checkProcessIdChanged();
                }
            };

            stagefrightObserver.startWatching();
        } else {
            AppLogger.info("Stagefright is off, not starting the file observer");
        }
    }

    /**
     * Does nothing from O on. The static receiver is created once and reused, and registerReceiver
     * runs on each call below O.
     */
    private void registerConnectivityReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AppLogger.info("Sticky service - register connectivity receiver ");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityChangedReceiver();
            }
            registerReceiver(connectivityReceiver, filter);
        }
    }

    /**
     * Clearing the static field lets the next register call build a fresh receiver.
     */
    private void unregisterConnectivityReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AppLogger.info("Sticky service - unregister connectivity receiver ");

            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
        }
    }

    private void processIntent(Intent intent) {
        synchronized (lock) {
            if (intent == null) {
                restoreWatchers();
                AppLogger.info("Sticky Service has restarted with null intent");
            } else {
                String[] directories = intent.getStringArrayExtra("directories_path");

                // A null or empty array leaves the current watchers and the saved set untouched.
                if (directories != null && directories.length > 0) {
                    observeDirectories(directories);
                } else {
                    AppLogger.info("File Observer has been called with no directories to observe");
                }
            }

            startStagefrightDetection();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                registerConnectivityReceiver();
            }
        }
    }

    /**
     * Adds observers only for saved paths not already in the map, so a restore does not duplicate
     * live watchers; with no saved set, nothing is started.
     */
    private void restoreWatchers() {
        Set<String> directoriesPaths = getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE)
                .getStringSet("directories_path", null);

        if (directoriesPaths != null) {
            for (String path : directoriesPaths) {
                if (!watchers.containsKey(path)) {
                    PathFileObserver observer = new PathFileObserver(path, FileObserver.MOVED_TO, this);
                    observer.startWatching();
                    watchers.put(path, observer);
                }
            }
        }
    }

    /**
     * Old observers are stopped before the map is replaced, because once they are dropped from the
     * map nothing can reach them to stop them. The new set is written with commit, which writes
     * synchronously, so it is stored before the lock is released.
     */
    private void observeDirectories(String[] directories) {

        Set<String> pathsSet = new HashSet<>();

        //end all the current observers
        stopWatchers(watchers);
        //clears the current observers
        watchers = new HashMap<>();

        //starts the observers again with the new observer
        for (String directoryPath : directories) {
            pathsSet.add(directoryPath);

            PathFileObserver observer = new PathFileObserver(directoryPath, FileObserver.MOVED_TO, this);
            observer.startWatching();

            watchers.put(directoryPath, observer);
        }

        //save the observed directories
        getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE)
                .edit()
                .putStringSet("directories_path", pathsSet)
                .commit();

    }

    private void stopWatchers(HashMap<String, PathFileObserver> observersToStop) {

        for (String key : observersToStop.keySet()) {
            observersToStop.get(key).stopWatching();
        }
    }

    /**
     * Unregisters only on N and later, which matches the levels where processIntent registers.
     */
    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterConnectivityReceiver();
        }

        AppLogger.info("destroy file observer");
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterConnectivityReceiver();
        }

        AppLogger.info("Stop file observer");
        return super.stopService(name);
    }

    @Override
    public void onFileReceived(File file, int event) {
        //Sanity
        if (file == null) {
            AppLogger.error("File is null");
            return;
        }

        if (!file.exists()) {
            AppLogger.error("File doesn't exist: " + file.getName());
            return;
        }

        // Only files whose path ends in .apk and whose manifest can be read are analyzed. The
        // result comes back to onAnalysisDone or onAnalysisFailed.
        if (isApkFile(file) && !isManifestMissing(file) && file.exists()) {
            AppLogger.info("Downloaded file sent to analyzed - " + file.getAbsolutePath());
            AppThreatManager.getInstance().checkFile(file.getAbsolutePath(), this);
        }
    }

    /**
     * Any exception from readManifest counts as a missing manifest, so archives it cannot read are
     * not analyzed.
     */
    private boolean isManifestMissing(File file) {
        String manifest = null;

        try {
            manifest = PackageHelper.getInstance().readManifest(file);
        } catch (Exception ignore) {
        }
        if (manifest == null) {
            AppLogger.debug("Not real apk file (manifest mf is NULL)");
            return true;
        }
        return false;
    }

    private boolean isApkFile(File file) {
        return file.getAbsolutePath().endsWith(".apk");
    }

    @Override
    public void onAnalysisDone(AppScanResult apkThreatModel, int threat) {

        if (threat == 0) {
            String pkgName = apkThreatModel.getAppId();
            ZaNotificationManager.getInstance().handleAction(
                    new DownloadNotification(getApplicationContext(), pkgName, false)
            );
            AppLogger.info("Safe file has been added to the device - " + pkgName);
            ZaApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("File Observer")
                    .setAction("Safe file was analyzed")
                    .build()
            );
        } else {
            Intent analysisIntent = new Intent(getApplicationContext(), ObserverDialogActivity.class);
            analysisIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            analysisIntent.putExtra("file_model", apkThreatModel);
            getApplicationContext().startActivity(analysisIntent);
            ZaNotificationManager.getInstance().handleAction(
                    new ApkThreatNotification()
            );

        }
    }

    @Override
    public void onAnalysisFailed() {
        ZaNotificationManager.getInstance().handleAction(
                new DownloadNotification(getApplicationContext(), "", true)
        );
        AppLogger.error("File hasn't been identify by the system");

        ZaApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("File Observer")
                .setAction("Error occurred")
                .build()
        );
    }
}
