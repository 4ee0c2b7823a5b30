/*
 * Declares the Room database whose concrete subclass hands out one DAO per data area, from retry
 * messages to scanned files. DatabaseHolder builds the instance and forwards each of its own
 * getters to these accessors.
 */
package com.gallarix.core.db;

import android.arch.persistence.room.RoomDatabase;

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

/**
 * Left abstract because Room.databaseBuilder, called in DatabaseHolder, returns the concrete
 * subclass that implements every accessor against this one database.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * These accessors are public, so code holding an AppDatabase can reach a DAO directly as well
     * as through DatabaseHolder.
     */
    public abstract RetryMsgDao getRetryMsgDao();
    public abstract AppChangeDao getAppChangeDao();
    public abstract AppThreatFactorsDao getAppThreatFactorsDao();
    public abstract ThreatDao getThreatDao();
    public abstract MalwareDao getMalwareDao();
    public abstract PolicyActionParamDao getPolicyActionParamDao();
    public abstract PolicyApplicationDao getPolicyApplicationDao();
    public abstract PolicyMitigationDao getPolicyMitigationDao();
    public abstract PolicyGroupDao getPolicyGroupDao();
    public abstract ScannedAppsDao getScannedAppsDao();
    public abstract DevicePropertyDao getDevicePropertyDao();
    public abstract DeviceDetectedAttributeDao getDeviceDetectedAttributeDao();
    public abstract SmsMessagesDao getSmsMessagesDao();
    public abstract UrlThreatFactorsDao getUrlThreatFactorsDao();
    public abstract ApkUploadStatusDao getApkUploadStatusDao();
    public abstract ArpRecordDao getArpRecordDao();
    public abstract ScannedFilesDao getScannedFilesDao();
    /**
     * This accessor is package-private, unlike the others, so only classes in
     * com.gallarix.core.db, such as DatabaseHolder, can reach it.
     */
    abstract EventMsgDao getEventMsgDao();
}
