/*
 * Finds .apk files by walking the file tree breadth-first from a root chosen by SDK level, and
 * returns them as a set of canonical File objects. search wraps collectFiles with timing and turns
 * any thrown exception into an empty list. collectFiles picks the root, sends a SecurityException
 * to handleSearchError and, below M, merges legacy-alias duplicates. scanDirectory drains a queue
 * of directories, and for each one collectApks and collectSubdirectories list its children through
 * the two FileFilter fields. search can still return null when handleSearchError does, so callers
 * must check for it.
 */
package com.velrino.zonealarm.mobilesecurity.services.filemonitoring;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;

public class ApkFileSearcher {
    private Context context;

    public ApkFileSearcher(Context context) {
        this.context = context;
    }

    /**
     * The collector's result is returned untouched, null included; only an exception yields a new
     * empty list. The elapsed milliseconds are divided by 1000 as a double, so 2500 ms is logged
     * as 2.5.
     */
    public Collection<File> search() {
        long time = System.currentTimeMillis();

        try {
            Collection<File> files = collectFiles();

            long execTime = System.currentTimeMillis();
            double time_seconds = execTime - time;
            time_seconds /= 1000;
            AppLogger.debug("Apk files scan time(seconds) = " + time_seconds);

            return files;
        } catch (Exception e) {
            AppLogger.warn("Got exception in ApkFilesSearcher:execute()", e);
        }

        return new ArrayList<>();
    }

    /**
     * Sends an analytics event and then picks the return value by permission state. Missing
     * storage permission gives an empty list. A granted permission, or no context to check, gives
     * null, which search passes on to its caller.
     */
    private Collection<File> handleSearchError(Exception e) {
        if (context != null) {
            if(PermissionRequests.hasStoragePermission(context)) {
                ZaApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Apk File Search")
                        .setAction("Can't access system property")
                        .setLabel("User has storage permission")
                        .build());

                AppLogger.error("Error while search for apk files. User has storage permission!", e);
                return null;
            } else {
                ZaApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Apk File Search")
                        .setAction("Can't access system property")
                        .setLabel("User doesn't have storage permission")
                        .build());

                AppLogger.warn("Error while search for apk files. User doesn't have storage permission", e);
                return new ArrayList<File>();
            }
        } else {
            ZaApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Apk File Search")
                    .setAction("Can't access system property")
                    .setLabel("User storage privilege is undefine")
                    .build());

            AppLogger.error("Error while search for apk files", e);
            return null;
        }
    }

    private static void logFileCount(Collection<File> collection) {
        if (collection == null) {
            AppLogger.info("Apk files is null");
        } else {
            AppLogger.info("Apk files found count = " + collection.size());
        }
    }

    /**
     * From N onward the root is the external storage directory; on older levels it is the absolute
     * form of an empty relative path, which is the process working directory. Only a
     * SecurityException raised while resolving the root is handled here; exceptions from
     * scanDirectory, such as its non-directory check, propagate to search.
     */
    Collection<File> collectFiles() throws Exception {
        File rootFile;
        try {
            if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.N) {
                rootFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
            } else {
                rootFile = new File("").getAbsoluteFile();
            }
        } catch(SecurityException e) {
            //Permission is not granted or revoke, report, log and return
            return handleSearchError(e);
        }

        if (rootFile == null) {
            AppLogger.warn("Root File is null");
            ZaApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Apk File Search")
                    .setAction("Check Root File for null - sanity")
                    .build());

            return new ArrayList<File>();
        }

        Collection<File> files = scanDirectory(rootFile);

        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.M) {
            removeLegacyDuplicates(files);
        }

        logFileCount(files);

        return files;
    }

    /**
     * Rebuilds the collection in place, so the caller keeps the same set object. Example:
     * /storage/emulated/legacy/Download/a.apk is rewritten as /storage/emulated/0/Download/a.apk,
     * and the legacy entry is skipped only if that File is already collected. A file whose
     * canonical path throws is logged and left out of the result.
     */
    static void removeLegacyDuplicates(Collection<File> files) {
        // /storage/emulated/legacy can alias /storage/emulated/0, so the same apk may be collected twice;
        // drop the legacy copies whose counterpart is already collected

        Collection<File> filtered = new HashSet<>();

        for (File file : files) {
            String filePath;
            try {
                filePath = file.getCanonicalPath();
                if (filePath.startsWith("/storage/emulated/legacy")) {
                    String newPath = "/storage/emulated/0" +
                            filePath.substring("/storage/emulated/legacy".length());
                    File newFile = new File(newPath);
                    // File equality compares path strings, so this match works because collectApks
                    // stores canonical paths in exactly this form.
                    if (files.contains(newFile)) {
                        continue;
                    }
                }
                filtered.add(file);
            } catch (Exception e) {
                AppLogger.warn("Exception while get canonical path", e);
            }
        }
        files.clear();
        files.addAll(filtered);
    }

    /**
     * Accepts regular files whose whole absolute path ends in ".apk"; the match is case-sensitive,
     * so "A.APK" is not taken.
     */
    private FileFilter apkFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isFile() && pathname.getAbsolutePath().matches(".*\\.apk");
        }
    };

    /**
     * Admits only directories. The prefix check runs on the canonical path, so a link that points
     * into an excluded tree is skipped as well; if canonicalization fails, the absolute path is
     * used. The prefixes keep kernel and device trees, system and data app folders, and vendor
     * areas out of the walk.
     */
    private FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                String path;
                try {
                    path = file.getCanonicalPath();
                } catch (IOException e) {
                    path = file.getAbsolutePath();
                }
                return !path.startsWith("/sys") &&
                        !path.startsWith("/proc") &&
                        !path.startsWith("/dev") &&
                        !path.startsWith("/system/app/") &&
                        !path.startsWith("/system/priv-app/") &&
                        !path.startsWith("/system/priv-app/") &&
                        !path.startsWith("/system/framework/") &&
                        !path.startsWith("/data/app/") &&
                        !path.startsWith("/data/preload/") &&
                        !path.startsWith("/vendor") &&
                        !path.startsWith("/cust") &&
                        !path.startsWith("/system/etc/");
            }

            return false;
        }
    };

    /**
     * Breadth-first: each polled directory adds its apks to the set and its subdirectories to the
     * queue, until the queue is empty. The HashSet drops a file reached twice under the same
     * canonical path.
     */
    Collection<File> scanDirectory(File rootFile) throws Exception {
        if (rootFile == null || !rootFile.isDirectory()) {
            throw new Exception("rootFile must be a directory!");
        }

        AppLogger.debug("Started file scan");

        HashSet<File> apkFiles = new HashSet<>();
        Queue<File> queue = new LinkedList<>();

        queue.add(rootFile);
        while (!queue.isEmpty()) {
            File dir = queue.poll();
            if (dir == null) {
                AppLogger.warn("Files system contains null file");
                continue;
            }

            collectApks(dir, apkFiles);
            collectSubdirectories(dir, queue);
        }

        AppLogger.debug("End file scan");

        return apkFiles;
    }

    /**
     * Stores the canonical file when it can be resolved, so that aliases of one apk collapse to
     * one set entry; on IOException the raw File is stored instead. A null from listFiles, as for
     * an unreadable directory, adds nothing.
     */
    private void collectApks(File dir, Collection<File> apkCollection) {
        if (!dir.isDirectory()) {
            return;
        }
        File[] apks = dir.listFiles(apkFilter);
        if (apks != null) {
            for (File apk : apks) {
                try {
                    apkCollection.add(apk.getCanonicalFile());
                } catch (IOException e) {
                    // failed to get canonical file for some reason
                    // add above anyways
                    apkCollection.add(apk);
                }
            }
        }
    }

    /**
     * A null listing leaves the queue unchanged, which ends the walk down that branch.
     */
    private void collectSubdirectories(File dir, Collection<File> dirCollection) {
        if (!dir.isDirectory()) {
            return;
        }
        File[] dirs = dir.listFiles(directoryFilter);
        if (dirs != null) {
            //add all - directoryFilter is used to only give us directories
            dirCollection.addAll(new ArrayList<>(Arrays.asList(dirs)));
        }
    }
}
