/*
 * Process-wide SQLite helper for the "appsInfo" database at schema version 11, which holds
 * apks_table and md5_table. init must run before getInstance or any instance method. It builds the
 * single helper from the application context together with the ApkRecordDao that handles every apk
 * call; calling it again keeps both. The lookup and delete entry points serve app type 2 only, and
 * any other type logs an error and yields null, an empty list or 0. A version change drops both
 * tables, so stored records do not survive an upgrade.
 */
package com.velrino.zonealarm.mobilesecurity.wifidb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class AppsDbHelper extends SQLiteOpenHelper {

    /**
     * This stays null until init runs, and getInstance returns it as is.
     */
    private static AppsDbHelper instance;

    /**
     * The DAO is static, so every caller shares one DAO bound to the single helper.
     */
    private static ApkRecordDao apkDao;

    private AppsDbHelper(Context context) {
        super(context, "appsInfo", null, 11);
    }

    private static void createDao(AppsDbHelper appsDb) {
        AppsDbHelper.apkDao = new ApkRecordDao(appsDb);
    }

    public static void init(Context context) {
        if (instance == null) {
            // The application context keeps the static helper from holding on to a short-lived
            // context.
            instance = new AppsDbHelper(context.getApplicationContext());
            createDao(instance);
        } else {
            // Rebuilds the DAO when finalize has cleared it but the helper reference is still set.
            if (apkDao == null) {
                createDao(instance);
            }
        }
    }

    public static AppsDbHelper getInstance() {
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        if (instance != null) {
            apkDao = null;
            // Closes the open database but leaves instance set, so a later init keeps this helper
            // and only recreates the DAO.
            instance.close();
        }
        super.finalize();
    }

    public void saveApk(AppScanResult apk) {
        apkDao.saveApk(apk);
    }

    /**
     * Only appType 2 is handled; any other value is logged as an error and null is returned.
     */
    public AppScanResult getApkByPath(String path, int appType) {
        switch (appType) {
            case 2:
                return apkDao.findByPath(path);
            default:
                AppLogger.error("No valid app type - get record");
        }
        return null;
    }

    public List<AppScanResult> getApksByAnalysis(boolean includeAnalyzed, int appType) {
        switch (appType) {
            case 2:
                return apkDao.getByAnalysis(includeAnalyzed);
            default:
                AppLogger.error("No valid app type - get all records with analysis of one type");
        }
        return new ArrayList<>();
    }

    public List<AppScanResult> getApksByScanType(int ... scanType) {
        // There is no app type check here; the scan types go straight to the DAO.
        return apkDao.getByScanTypes(scanType);
    }

    public int deleteApkByPath(String path, int appType) {
        switch (appType) {
            case 2:
                return apkDao.deleteByPath(path);
            default:
                AppLogger.error("No valid app type - delete by package name");
        }
        return 0;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.debug("ApkFileDBHandler - OnCreate");
        String CREATE_APK_TABLE = "CREATE TABLE apks_table("
                + "md5 TEXT PRIMARY KEY,path TEXT,"
                + "analysis INTEGER,threat_factors TEXT,"
                + "scan_type TEXT,timestamp TEXT" + ")";
        db.execSQL(CREATE_APK_TABLE);

        String CREATE_MD5_TABLE = "CREATE TABLE md5_table("
                + "app_hash TEXT PRIMARY KEY,md5 TEXT,"
                + "timestamp TEXT,file_type"
                + " INTEGER NOT NULL" + ")";
        db.execSQL(CREATE_MD5_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from any version drops both tables and recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS apks_table");
        db.execSQL("DROP TABLE IF EXISTS md5_table");
        onCreate(db);
    }
}
