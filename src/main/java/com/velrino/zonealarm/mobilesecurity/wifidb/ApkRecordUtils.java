/*
 * Helpers for the apks_table row format: the column order, rebuilding an AppScanResult from a
 * cursor row, and handling the path column that packs several paths joined by ",#," with '#'
 * doubled. Removing a path and splitting a row both pass through a HashSet, so duplicate entries
 * collapse and entry order is not kept.
 */
package com.velrino.zonealarm.mobilesecurity.wifidb;

import android.database.Cursor;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApkRecordUtils {

    /**
     * The order matches the table definition in AppsDbHelper, and cursorToApk reads by these
     * positions.
     */
    static String[] getApkColumns() {
        return new String[]{"md5", "path", "analysis", "threat_factors", "scan_type", "timestamp"};
    }

    static AppScanResult cursorToApk(Cursor cursor) {
        // Path (1) and md5 (0) go to createFromServer; threat factors (3), scan type (4) and
        // timestamp (5) are parsed from text, and analysis (2) is not read. A non-numeric scan
        // type or timestamp throws NumberFormatException.
        return AppScanResult.createFromServer(cursor.getString(1), cursor.getString(0), AppScanResult.parseThreatFactors(cursor.getString(3)), Integer.valueOf(cursor.getString(4)) , Long.valueOf(cursor.getString(5)));
    }

    static String escapePath(String path) {
        // After doubling, every '#' inside one path sits in a pair, so ",#," can only appear in a
        // stored column as the delimiter.
        return path.replace("#", "##");
    }

    static AppScanResult removePathFromApk(AppScanResult apk, String delPath) {
        AppScanResult res = AppScanResult.copyOf(apk);

        String currentPath = apk.getAppId();

        // delPath is compared in its escaped form, the same form that is stored.
        if (currentPath.equals(delPath)) {
            res.setAppId("");
        } else if (currentPath.contains(",#,")) {
            String[] pathsArr = currentPath.split(",#,");
            Set<String> pathsHashSet = new HashSet<String>(Arrays.asList(pathsArr));
            // Removing an absent entry leaves the set as it was, so the rejoined text holds the
            // same paths, possibly in a new order.
            pathsHashSet.remove(delPath);

            String newPath = "";
            int i = 0;
            for (String path : pathsHashSet) {
                newPath += path;
                i++;
                if (i < pathsHashSet.size()) newPath += ",#,";
            }

            res.setAppId(newPath);
        } else {
            // Here the path is neither equal to delPath nor joined, so the copy is returned with
            // its path unchanged.
            AppLogger.warn("Trying to remove ('" + delPath + "') path from model, but model doesn't contain the path nor delimiter");
        }

        return res;
    }

    static List<AppScanResult> splitApkPaths (AppScanResult model) {
        List<AppScanResult> models = new ArrayList<>();
        String enclosedPath = model.getAppId();

        if (enclosedPath.contains(",#,")) {
            String[] pathsArr = enclosedPath.split(",#,");
            Set<String> pathsHashSet = new HashSet<String>(Arrays.asList(pathsArr));

            for (String path : pathsHashSet) {
                // Joined entries are unescaped before the file check, while a single path is
                // checked exactly as stored.
                String unescapedPath = path.replace("##", "#");
                // Entries whose file no longer exists are dropped, so the returned list can be
                // empty.
                if (new File(unescapedPath).exists()) {
                    AppScanResult m = AppScanResult.copyOf(model);
                    m.setAppId(unescapedPath);
                    models.add(m);
                }
            }

        } else if (new File(model.getAppId()).exists()) {
            models.add(model);
        }

        return models;
    }


}
