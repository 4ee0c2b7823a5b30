/*
 * Stores app scan results in apks_table with one row per md5. Every file path that shares that md5
 * is packed into the path column, with '#' doubled and entries joined by ",#,". saveApk looks the
 * md5 up, then either inserts a fresh row or merges the new path into the existing one;
 * deleteByPath removes a single path and drops the row only when none is left. Lookups match rows
 * with LIKE and pass them to ApkRecordUtils.splitApkPaths, which expands a row into one result per
 * path whose file still exists on disk. Every database handle comes from the SQLiteOpenHelper
 * given to the constructor.
 */
package com.velrino.zonealarm.mobilesecurity.wifidb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ApkRecordDao {

    /**
     * Each method asks this helper for a readable or writable handle when it runs; no handle is
     * kept between calls.
     */
    private SQLiteOpenHelper dbHelper;
    private long maxAgeMillis = 172_800_000L; //2 days

    ApkRecordDao(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears only this DAO's reference to the helper; the helper itself is not closed here.
        dbHelper = null;
        super.finalize();
    }

    /**
     * Throughout this class an AppScanResult's getPath value is the md5 key and its getAppId value
     * is the file path. The md5 lookup runs before the writable handle is taken.
     */
    void saveApk(AppScanResult apk) {
        AppScanResult existingApk = findByMd5(apk.getPath());
        AppScanResult newApk = AppScanResult.copyOf(apk);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (existingApk == null) {
            AppLogger.verbose("Writing new apk file...");
            insertApk(newApk, db);
        } else {
            // The existing row's path column, which may already hold several joined paths, is the
            // current value the new path is merged into.
            int rowsChanged = updateApkPath(existingApk.getAppId(), newApk, db);
            AppLogger.verbose("Updating apk file, rows changed: " + rowsChanged);
        }
    }

    private void insertApk(AppScanResult apk, SQLiteDatabase db) {
        // Clears any row whose path column equals this path exactly; a row holding the path among
        // other joined paths is not matched.
        db.delete("apks_table", "path = ?", new String[]{apk.getAppId()});

        ContentValues cv = new ContentValues();
        // getPath goes to the md5 column and getAppId to the path column. Timestamp and scan type
        // are written as text, and cursorToApk parses them back.
        cv.put("md5", apk.getPath());
        cv.put("path", apk.getAppId());
        cv.put("analysis", apk.getThreatLevel());
        cv.put("timestamp", String.valueOf(apk.getScanTime()));
        cv.put("scan_type", String.valueOf(apk.getSource()));
        cv.put("threat_factors", apk.getThreatFactorsJson());

        db.insert("apks_table", null, cv);
    }

    private int updateApkPath(final String currentPath, AppScanResult newApk, SQLiteDatabase db) {
        // All paths sharing one md5 are kept in a single column, escaped and joined by ",#,"
        String[] pathsArr = currentPath.split(",#,");
        // The set removes duplicates, so saving the same path twice under one md5 leaves a single
        // entry. The order after rejoining follows the HashSet and is not stable.
        Set<String> pathsHashSet = pathsArr == null ? new HashSet<>() : new HashSet<String>(Arrays.asList(pathsArr));
        // Only the incoming path is escaped here; the existing entries are kept exactly as stored.
        pathsHashSet.add(newApk.getAppId().replace("#", "##"));

        String newPath = "";
        // A delimiter goes only between entries. For {a, b} the counter reaches 1 and then 2,
        // giving "a,#,b" with no trailing delimiter.
        int i = 0;
        for(String path : pathsHashSet) {
            newPath += path;
            if (++i != pathsHashSet.size()) newPath += ",#,";
        }

        AppLogger.info("updateApkFile, currentPath: " + currentPath + ", newPath: " + newPath);

        ContentValues cv = new ContentValues();
        cv.put("path", newPath);
        cv.put("analysis", newApk.getThreatLevel());
        cv.put("timestamp", String.valueOf(newApk.getScanTime()));
        cv.put("scan_type", String.valueOf(newApk.getSource()));
        cv.put("threat_factors", newApk.getThreatFactorsJson());

        // The row is found by md5, so this rewrites the merged path and replaces analysis, time,
        // source and threat factors with the new scan's values. The count returned is 0 or 1,
        // because md5 is the table's primary key.
        int rowChanged = db.update("apks_table", cv, "md5 = ?", new String[]{newApk.getPath()});
        return rowChanged;
    }

    private AppScanResult findByMd5(String md5) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The column list follows the table's schema order, which cursorToApk reads by position.
        Cursor cursor = db.query("apks_table", ApkRecordUtils.getApkColumns(), "md5=?", new String[]{md5}, null, null, null, null);
        try {
            if (cursor != null) cursor.moveToFirst();
            // Returns null when no row has this md5. Otherwise it returns the first row, the only
            // one possible under the primary key.
            return cursor.getCount() == 0 ? null : ApkRecordUtils.cursorToApk(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    AppScanResult findByPath(String path) {
        // The stored path column keeps '#' doubled, so the search text is escaped the same way
        // before matching.
        String rx = ApkRecordUtils.escapePath(path);

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String queryAll = "SELECT * FROM apks_table WHERE path LIKE ?";
        // Surrounding the text with % matches the path anywhere inside a joined path column; only
        // the first matching row is examined.
        Cursor cursor = db.rawQuery(queryAll, new String[]{"%" + rx + "%"});
        try {
            if (cursor.moveToFirst()) {
                AppScanResult model = ApkRecordUtils.cursorToApk(cursor);
                List<AppScanResult> models = ApkRecordUtils.splitApkPaths(model);
                for (AppScanResult m : models) {
                    // LIKE can hit a longer path that merely contains this one, so the expanded
                    // entries are compared exactly. Null is returned when none is equal or its
                    // file is gone.
                    if (m.getAppId().equals(path)) {
                        AppLogger.debug("The path: " + m.getAppId());
                        return m;
                    }
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    List<AppScanResult> getByAnalysis(boolean includeAnalyzed) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<AppScanResult> models = new ArrayList<>();

        String queryAll;
        // Analysis values 1 and 2 count as analyzed and 0 as not analyzed. A row with any other
        // value is returned by neither query.
        if (includeAnalyzed) {
            queryAll = "SELECT * FROM apks_table WHERE analysis = '" + Integer.toString(1) + "'" + " OR analysis = '" + Integer.toString(2) + "'";
        }
        else {
            queryAll = "SELECT * FROM apks_table WHERE analysis = '" + Integer.toString(0) + "'";
        }

        Cursor cursor = db.rawQuery(queryAll, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    AppScanResult model = ApkRecordUtils.cursorToApk(cursor);
                    // One row can yield several results, one per existing file path, or none when
                    // all of its files are missing.
                    List<AppScanResult> splitModels = ApkRecordUtils.splitApkPaths(model);
                    for (AppScanResult m : splitModels) {
                        models.add(m);
                        AppLogger.debug("The path: " + m.getAppId());
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return models;
    }

    List<AppScanResult> getByScanTypes(int ... scanTypes) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<AppScanResult> models = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Turns e.g. [1, 2] into "?,?" placeholders and {"1", "2"} arguments
            String scanTypesString = Arrays.toString(scanTypes).replaceAll("\\s+", "");
            scanTypesString = scanTypesString.substring(1, scanTypesString.length() - 1);
            // Each digit becomes one placeholder, so this relies on every scan type being a single
            // digit. For (3, 5) the text "3,5" gives "?,?" and the arguments {"3", "5"}.
            String params = scanTypesString.replaceAll("\\d", "?");
            String[] paramsArr = scanTypesString.split(",");
            String queryAll = "SELECT * FROM apks_table WHERE scan_type IN (" + params + ")" ;
            // scan_type is stored as text and the arguments are bound as strings, so the IN test
            // compares text with text.
            cursor = db.rawQuery(queryAll, paramsArr);
            if (cursor.moveToFirst()) {
                do {
                    AppScanResult model = ApkRecordUtils.cursorToApk(cursor);
                    List<AppScanResult> splitModels = ApkRecordUtils.splitApkPaths(model);
                    for (AppScanResult m : splitModels) {
                        models.add(m);
                        AppLogger.debug("The path: " + m.getAppId());
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return models;
    }

    int deleteByPath(String path) {
        AppLogger.info("deleteByPath - path: " + path);
        // The path is escaped to match the stored form. The same escaped text is then removed from
        // the joined list and used for the exact delete.
        final String escapedPath = ApkRecordUtils.escapePath(path);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The writable handle is used because the same handle later deletes or updates the matched
        // row. Only the first row containing the text is handled.
        Cursor cursor = db.rawQuery("SELECT * FROM apks_table WHERE path LIKE ?", new String[]{"%" + escapedPath + "%"});
        int affectedRows = 0;

        try {
            if (cursor.moveToFirst()) {
                AppScanResult modelPath = ApkRecordUtils.cursorToApk(cursor);
                AppLogger.info("deleteByPath - modelPath: " + modelPath.getAppId());
                // For a path column "a,#,b", removing "a" leaves "b"; for a column equal to the
                // path, the result is "".
                AppScanResult newModel = ApkRecordUtils.removePathFromApk(modelPath, escapedPath);

                if (newModel.getAppId().isEmpty()) {
                    // The row held only this path, so it is deleted by an exact match on the path
                    // column.
                    affectedRows = db.delete("apks_table", "path = ?", new String[]{escapedPath});
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("path", newModel.getAppId());
                    cv.put("analysis", newModel.getThreatLevel());
                    cv.put("timestamp", String.valueOf(newModel.getScanTime()));
                    cv.put("scan_type", String.valueOf(newModel.getSource()));
                    AppLogger.info("deleteByPath New path: " + newModel.getAppId());

                    // Threat factors are not part of this update and keep their stored value; the
                    // row is located by its md5.
                    affectedRows = db.update("apks_table", cv, "md5 = ?", new String[]{newModel.getPath()});
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // The result is 0 when no row matched, otherwise the count reported by the delete or the
        // update.
        return affectedRows;
    }


}
