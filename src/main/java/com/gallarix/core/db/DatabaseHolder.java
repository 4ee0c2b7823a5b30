/*
 * Builds and holds the app's Room database, registers schema migrations for each step from version
 * 1 to 29, and allows queries on the main thread. Each public getter forwards to the matching
 * AppDatabase accessor, so callers get DAOs without touching Room. The constructor stores itself
 * in a static field so the package-private static handleMigrationCrash can reach the injected
 * tracker and feature-flag providers. The crash path runs in a fixed order: it reports the
 * throwable, zips the database file into the log directory if a flag allows it, deletes the
 * database and its -shm and -wal files, and then exits the process.
 */
package com.gallarix.core.db;

import android.arch.persistence.room.Room;
import android.content.Context;

import com.gallarix.core.common.ZipArchiver;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.dao.ApkUploadStatusDao;
import com.gallarix.core.dao.AppChangeDao;
import com.gallarix.core.dao.AppThreatFactorsDao;
import com.gallarix.core.dao.ArpRecordDao;
import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.dao.EventMsgDao;
import com.gallarix.core.dao.MalwareDao;
import com.gallarix.core.dao.PolicyActionParamDao;
import com.gallarix.core.dao.PolicyApplicationDao;
import com.gallarix.core.dao.PolicyGroupDao;
import com.gallarix.core.dao.PolicyMitigationDao;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.dao.ScannedAppsDao;
import com.gallarix.core.dao.ScannedFilesDao;
import com.gallarix.core.dao.SmsMessagesDao;
import com.gallarix.core.dao.ThreatDao;
import com.gallarix.core.dao.UrlThreatFactorsDao;

import java.io.File;

/**
 * Responsible to hold reference to the database instance, initialize it and create required DAOs.
 */
@SuppressWarnings("WeakerAccess")
public class DatabaseHolder {


    private final AppDatabase database;
    /**
     * The providers are resolved with get() only on the crash path, so the tracker and the flags
     * are not needed when the database is opened.
     */
    private javax.inject.Provider<ITrackerUtils> trackerUtils;
    private javax.inject.Provider<FeatureFlags> settings;
    /**
     * Holds the log directory, which is the parent folder for the database dump archive.
     */
    private File dbFile;
    /**
     * Set to the holder constructed most recently; handleMigrationCrash reads it, so a holder must
     * be constructed before that method runs.
     */
    private static DatabaseHolder instance;

    @SuppressWarnings("unchecked")
    public DatabaseHolder(Context context, javax.inject.Provider<ITrackerUtils> trackerUtils,
            javax.inject.Provider<FeatureFlags> settings) {

        // Just for Error Handling Callbacks
        instance = this;
        this.trackerUtils = trackerUtils;
        this.settings = settings;
        dbFile = LogFacade.getLogDirectory(context);
        // The application context is used so the database does not keep a shorter-lived context
        // alive. Room chains the MIGRATION steps, each one version apart, to upgrade a stored
        // database, and allowMainThreadQueries stops Room from throwing when a DAO is called on
        // the UI thread.
        database = (AppDatabase) Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "Lacoon.db")
                .addMigrations(DbMigrations.MIGRATION_1_2, DbMigrations.MIGRATION_2_3, DbMigrations.MIGRATION_3_4,
                        DbMigrations.MIGRATION_4_5, DbMigrations.MIGRATION_5_6, DbMigrations.MIGRATION_6_7,
                        DbMigrations.MIGRATION_7_8, DbMigrations.MIGRATION_8_9, DbMigrations.MIGRATION_9_10,
                        DbMigrations.MIGRATION_10_11, DbMigrations.MIGRATION_11_12, DbMigrations.MIGRATION_12_13,
                        DbMigrations.MIGRATION_13_14, DbMigrations.MIGRATION_14_15, DbMigrations.MIGRATION_15_16,
                        DbMigrations.MIGRATION_16_17, DbMigrations.MIGRATION_17_18, DbMigrations.MIGRATION_18_19,
                        DbMigrations.MIGRATION_19_20, DbMigrations.MIGRATION_20_21, DbMigrations.MIGRATION_21_22,
                        DbMigrations.MIGRATION_22_23, DbMigrations.MIGRATION_23_24, DbMigrations.MIGRATION_24_25,
                        DbMigrations.MIGRATION_25_26, DbMigrations.MIGRATION_26_27, DbMigrations.MIGRATION_27_28,
                        DbMigrations.MIGRATION_28_29)
                        .allowMainThreadQueries()
                        .build();

    }

    static void handleMigrationCrash(String dbPath, Throwable originalThrowable) {
        try {
            // Locking on the class keeps two concurrent crash reports from interleaving the dump
            // and delete on the same files; exiting afterwards means the next launch lets Room
            // create a new database at that path.
            synchronized (DatabaseHolder.class) {
                LogFacade.logVerbose("handleMigrationCrash:", dbPath);
                instance.logException(originalThrowable);
                instance.dumpDatabase(dbPath);
                instance.deleteDatabase(dbPath);
                System.exit(0);
            }
        } catch (Exception e) {
            // A failure here is logged and the method returns without reaching System.exit.
            LogFacade.logError("Error handling db exception", e);
        }
    }

   /**
    * Resolves the tracker only now and reports the throwable; if that fails, the error is logged
    * so the dump and delete still run.
    */
   private void logException(Throwable originalThrowable) {
       try {
           trackerUtils.get().logException(originalThrowable);
       } catch (Exception e) {
           LogFacade.logError("Can't logException", e);
       }
   }

    private void dumpDatabase(String dbPath) {
       try {
           // The dump is skipped unless the feature flag is enabled; false is the default when the
           // flag is unset.
           if (!settings.get().isEnabledOrDefault("android.SYS-22498.db-dump-migration-crash", false)) {
               LogFacade.logWarning("DB dump is disabled");
               return;
           }
           File dbPathFile = new File(dbPath);
           if (dbPathFile.exists()) {
               LogFacade.logWarning("Dumping db...");
               // The archive uses a fixed name in the log directory and is never overwritten, so
               // while that file exists later crashes add no new dump.
               File dbZipped = new File(dbFile, "db-dump.arc");
               if (dbZipped.exists()) {
                   LogFacade.logWarning("db.zip already exists");
               } else {
                   // Only the main database file goes into the archive.
                   ZipArchiver archiver = new ZipArchiver(new File[]{dbPathFile}, dbZipped);
                   archiver.zip();
               }

           }	else
           {
               LogFacade.logWarning("DB not exist");
           }
       } catch (Exception e2) {
           LogFacade.logError("Error in db dump", e2);
	    }
	}

    /**
     * Deletes the database file.
     */
    private void deleteDatabase(String dbPath) {
        try {
            LogFacade.logInfo("DB path " + dbPath);
            // File.delete returns false instead of throwing when the file is missing or cannot be
            // removed; the result is only logged.
            boolean isdbDeleted = new File(dbPath).delete();
            LogFacade.logInfo("IS DB DELETED: " + isdbDeleted);
            // SQLite write-ahead logging keeps -shm and -wal files next to the database; removing
            // them keeps stale journal data from being attached to a new database at the same
            // path.
            File shm = new File(dbPath + "-shm");
            if (shm.exists()) {
                shm.delete();
            }

            File wal = new File(dbPath + "-wal");
            if (wal.exists()) {
                wal.delete();
            }
        } catch (Exception e) {
            LogFacade.logError("Error deleting db", e);

        }
    }

    /**
     * The getters add nothing beyond the AppDatabase accessors; they let callers reach DAOs while
     * the database object stays private to this class.
     */
    public RetryMsgDao getRetryMsgDao() {
        return database.getRetryMsgDao();
    }

    public AppChangeDao getAppChangeDao() {
        return database.getAppChangeDao();
    }

    public AppThreatFactorsDao getAppThreatFactorsDao() {
        return database.getAppThreatFactorsDao();
    }

    public ThreatDao getThreatDao() {
        return database.getThreatDao();
    }

    public MalwareDao getMalwareDao() {
        return database.getMalwareDao();
    }

    public PolicyActionParamDao getPolicyActionParamDao() {
        return database.getPolicyActionParamDao();
    }

    public PolicyApplicationDao getPolicyApplicationDao() {
        return database.getPolicyApplicationDao();
    }

    public PolicyMitigationDao getPolicyMitigationDao() {
        return database.getPolicyMitigationDao();
    }

    public PolicyGroupDao getPolicyGroupDao() {
        return database.getPolicyGroupDao();
    }

    public ScannedAppsDao getScannedAppsDao() {
        return database.getScannedAppsDao();
    }

    public DevicePropertyDao getDevicePropertyDao() {
        return database.getDevicePropertyDao();
    }

    public DeviceDetectedAttributeDao getDeviceDetectedAttributeDao() {
        return database.getDeviceDetectedAttributeDao();
    }

    public SmsMessagesDao getSmsMessagesDao() {
        return database.getSmsMessagesDao();
    }

    public UrlThreatFactorsDao getUrlThreatFactorsDao() {
        return database.getUrlThreatFactorsDao();
    }

    public ApkUploadStatusDao getApkUploadStatusDao() {
        return database.getApkUploadStatusDao();
    }

    public ArpRecordDao getArpRecordDao() {
        return database.getArpRecordDao();
    }

    public ScannedFilesDao getScannedFilesDao() {
        return database.getScannedFilesDao();
    }

    /**
     * This getter is public while the accessor it calls is package-private, so it is how code
     * outside the db package obtains the event message DAO.
     */
    public EventMsgDao getEventMsgDao() {
        return database.getEventMsgDao();
    }
}
