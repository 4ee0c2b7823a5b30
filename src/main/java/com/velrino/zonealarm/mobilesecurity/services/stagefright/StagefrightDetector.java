/*
 * Watches for a restart of the media server process and, after one, checks the TCP socket table
 * for a line whose uid field is 1013. checkProcessIdChanged looks up the current media server pid
 * through findMediaServerPid and compares it with the pid saved in shared preferences. When they
 * differ, it starts a background thread that calls detectStagefright every two seconds for about
 * two minutes. A hit sets a stored vulnerability flag, raises a device notification and sends an
 * analytics event; a miss only sends the event. isVulnerable reads the flag back, and
 * resetProcessId clears the saved pid so the next check counts as a change.
 */
package com.velrino.zonealarm.mobilesecurity.services.stagefright;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Notifications.DeviceNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

public class StagefrightDetector {
    private static StagefrightDetector instance;
    private SharedPreferences preferences;

    /**
     * Each call replaces any earlier instance rather than creating one only once.
     */
    public static void init(Context context){
        instance = new StagefrightDetector(context);
    }
    public static StagefrightDetector getInstance(){ return instance; }
    private StagefrightDetector(Context context){
        preferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
    }

    /**
     * With -1 stored, the next checkProcessIdChanged treats any found pid as a change and starts a
     * check.
     */
    public void resetProcessId() {
        preferences.edit().putInt("last_media_process_id", -1).commit();
    }

    public void checkProcessIdChanged() {
        // check if something changed first
        int lastId = preferences.getInt("last_media_process_id", -1);
        // Passing the saved pid lets the lookup prefer a media server pid other than the saved
        // one; see findMediaServerPid.
        int currentId = findMediaServerPid(lastId);
        AppLogger.debug("lastId : " + lastId + ", currentId: " + currentId);
        // if something changed
        if ((currentId != -1) && (lastId != currentId)) {
            AppLogger.info("Process Id changed: last_id=" + lastId + ", current_id=" + currentId);

            try {
                // The try covers only creating and starting the thread; errors during detection
                // are handled inside the thread.
                startStagefrightCheck();
            } catch (Exception e) {
                AppLogger.error("Got exception while checking for payload", e);
            }
        }
        // Saved even when -1, so after a lookup that finds nothing, the next found pid counts as
        // changed. Example: saved 500 and found 812, so a check starts and 812 is saved.
        preferences.edit().putInt("last_media_process_id", currentId).commit();
    }

    /**
     * Runs on a new thread so the caller is not held up by the sleeps: a 2 s initial wait, then up
     * to 60 checks 2 s apart, about two minutes in all.
     */
    private void startStagefrightCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.info("Sleeping for 2 second before testing...");
                    Thread.sleep(2000);

                    boolean detected = false;
                    // keep trying to check if attack detected for 2 min
                    for (int i = 0; i < 60; i++) {
                        if (detectStagefright()) {
                            AppLogger.warn("Stagefright attack has been detected");
                            detected = true;
                            // This class only ever sets the flag to true, here; it never clears
                            // it.
                            preferences.edit().putBoolean("stage_fright_vulnerability", true).commit();
                            ZaNotificationManager.getInstance().handleAction(new DeviceNotification(2));
                            reportResult(true);
                            break;
                        }

                        Thread.sleep(2000);
                    }

                    // Stagefright attack was not detected
                    if (!detected) {
                        AppLogger.info("Stagefright check didn't detect an attack");
                        reportResult(false);
                    }
                } catch (InterruptedException e) {
                    AppLogger.error("Failed while trying to detect payload", e);
                }
            }
        }).start();
    }

    /**
     * Analytics failures, including an unavailable tracker, are swallowed so the detection thread
     * finishes normally.
     */
    private void reportResult(boolean attackDetected) {
        String details = attackDetected ? "Attack found" : "Not found";
        try
        {
            ZaApplication.getTracker ().send(new HitBuilders.EventBuilder()
                    .setCategory("STAGEFRIGHT_DETECTION")
                    .setAction(details)
                    .build());
        }
        catch (Exception ex)
        {
            //do nothing
        }
    }

    /**
     * Reads /proc/net/tcp line by line, header included, splits each line on runs of whitespace
     * and returns true at the first line whose token at index 8 equals the string 1013. A line
     * with too few tokens throws inside the inner try and is skipped; a read failure returns
     * false. The iterator is closed in finally on every path, the early return included.
     */
    private static boolean detectStagefright() {

        final File file = new File("/proc/net/tcp");

        AppLogger.info("running stagefrightDetected()");

        LineIterator iterator = null;
        try {

            AppLogger.debug("Lines of /proc/net/tcp:");

            iterator = FileUtils.lineIterator(file, "UTF-8");
            while (iterator.hasNext()) {
                final String line = iterator.nextLine();
                AppLogger.debug(line);
                try {
                    String[] linesplit = line.split("\\s+");
                    String uid = linesplit[8];
                    if (uid.equals("1013")) {
                        AppLogger.info("Uid is: 1013");
                        return true;
                    }
                } catch (Exception e) {
                    AppLogger.error("got exception in parsing", e);
                }
            }
        } catch (IOException e) {
            AppLogger.error("Failed while reading from media-server-file", e);
        } finally {
            if (iterator != null) {LineIterator.closeQuietly(iterator);}
        }

        return false;
    }

    public boolean isVulnerable() {
        return preferences.getBoolean("stage_fright_vulnerability", false);
    }

    /**
     * Scans /proc for numeric directories, reads each one's cmdline in lower case and looks for
     * mediaserver. A match whose pid differs from lastId is returned at once; a match equal to
     * lastId is remembered and returned only if no other match follows. Example: lastId 500 with
     * processes 500 and 812 returns 812, only 500 returns 500, and none returns -1. An error in
     * the outer scan also gives -1, while a cmdline that can't be read is skipped.
     */
    public static int findMediaServerPid(int lastId) {
        try {
            final File file = new File("/proc");
            int returnPid = -1;
            int count = 0;
            for (File f : file.listFiles()) {
                if (!f.isDirectory() || !StringUtils.trim(f.getName()).matches("\\d+"))
                    continue;
                // process ids are numbers
                int processId = Integer.valueOf(StringUtils.trim(f.getName()));
                final File yourBinFile = new File(f.getAbsolutePath() + "/cmdline");
                if (!yourBinFile.exists() || yourBinFile.isDirectory())
                    continue;
                try {
                    boolean returnId = false;
                    // read cmdline
                    final String data = FileUtils.readFileToString(yourBinFile).toLowerCase();
                    if (data.contains("mediaserver")) {
                        // Now compare the process id's
                        if (processId == lastId) {
                            returnId = true;
                            returnPid = processId;
                        }

                        if (returnId == false) {
                            AppLogger.info(count++ + " Media - In ProcessObserver returning media server process id: " + processId + ", lastId" + lastId);
                            return processId;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.error("Can't read file", e);
                }
            }
            if (returnPid != -1) {
                return returnPid;
            }
        } catch (Exception ex) {
            AppLogger.error("Error occurred in getProcessId: " + ex.toString(), ex);
        }
        return -1;
    }
}
