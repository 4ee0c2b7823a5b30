/*
 * Sets up a Room database of 22 tables and hands out 18 DAO objects. Every table has an
 * autoincrement integer key, and every other column is nullable. Room asks createOpenHelper for a
 * helper whose delegate creates, drops and checks the tables. When the file opens, the delegate
 * stores the database, starts change tracking for the tables named in createInvalidationTracker
 * and runs the registered callbacks. After an upgrade, validateMigration compares each live table
 * with its expected column list and throws on the first difference. The same 22 table names appear
 * in createAllTables, dropAllTables, validateMigration, createInvalidationTracker and
 * clearAllTables, so they must be changed together.
 */
package com.gallarix.core.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.gallarix.core.dao.AppChangeDao;
import com.gallarix.core.dao.AppChangeDaoImpl;
import com.gallarix.core.dao.AppThreatFactorsDao;
import com.gallarix.core.dao.AppThreatFactorsDaoImpl;
import com.gallarix.core.dao.ApkUploadStatusDao;
import com.gallarix.core.dao.ApkUploadStatusDaoImpl;
import com.gallarix.core.dao.ArpRecordDao;
import com.gallarix.core.dao.ArpRecordDaoImpl;
import com.gallarix.core.dao.BasicThreatDaoImpl;
import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.dao.DeviceDetectedAttributeDaoImpl;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.dao.DevicePropertyDaoImpl;
import com.gallarix.core.dao.EventMsgDao;
import com.gallarix.core.dao.EventMsgDaoImpl;
import com.gallarix.core.dao.MalwareDao;
import com.gallarix.core.dao.MalwareDaoImpl;
import com.gallarix.core.dao.PolicyActionParamDao;
import com.gallarix.core.dao.PolicyActionParamDaoImpl;
import com.gallarix.core.dao.PolicyApplicationDao;
import com.gallarix.core.dao.PolicyApplicationDaoImpl;
import com.gallarix.core.dao.PolicyGroupDao;
import com.gallarix.core.dao.PolicyGroupDaoImpl;
import com.gallarix.core.dao.PolicyMitigationDao;
import com.gallarix.core.dao.PolicyMitigationDaoImpl;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.dao.RetryMsgStore;
import com.gallarix.core.dao.ScannedAppsDao;
import com.gallarix.core.dao.ScannedAppsDaoImpl;
import com.gallarix.core.dao.ScannedFilesDao;
import com.gallarix.core.dao.ScannedFilesDaoImpl;
import com.gallarix.core.dao.SmsMessagesDao;
import com.gallarix.core.dao.SmsMessagesDaoImpl;
import com.gallarix.core.dao.ThreatDao;
import com.gallarix.core.dao.UrlThreatFactorsDao;
import com.gallarix.core.dao.UrlThreatFactorsDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Overrides the abstract hooks of AppDatabase. The callback list mCallbacks, the database field
 * mDatabase, the transaction methods and internalInitInvalidationTracker are inherited, not
 * declared here.
 */
public class AppDatabase_Impl extends AppDatabase {
    /**
     * DAO caches, one per getter. Each stays null until its getter first runs and is never
     * reassigned after that. volatile lets a thread that sees a non-null value through the
     * unlocked first check also see a fully built DAO.
     */
    private volatile EventMsgDao eventMsgDao;
    /**
     * Filled by getRetryMsgDao with a RetryMsgStore built on this database.
     */
    private volatile RetryMsgDao retryMsgDao;
    private volatile AppChangeDao appChangeDao;
    private volatile AppThreatFactorsDao appThreatFactorsDao;
    /**
     * Backs getThreatDao. It holds a BasicThreatDaoImpl under the ThreatDao type.
     */
    private volatile ThreatDao basicThreatsDao;
    private volatile MalwareDao malwareListDao;
    private volatile PolicyActionParamDao policyActionParamsDao;
    /**
     * Backs getPolicyApplicationDao and holds a PolicyApplicationDaoImpl.
     */
    private volatile PolicyApplicationDao applicationPolicyDao;
    private volatile PolicyMitigationDao policyMitigationsDao;
    private volatile PolicyGroupDao policyGroupsDao;
    private volatile ScannedAppsDao scannedAppsDao;
    private volatile DevicePropertyDao devicePropertyDao;
    private volatile DeviceDetectedAttributeDao deviceDetectedAttributeDao;
    private volatile SmsMessagesDao smsMessagesDao;
    private volatile UrlThreatFactorsDao urlThreatFactorsDao;
    private volatile ApkUploadStatusDao apkUploadStatusDao;
    private volatile ArpRecordDao arpRecordDao;
    private volatile ScannedFilesDao scannedFilesDao;

    /**
     * Builds the helper Room opens the file through. A RoomOpenHelper that wraps the delegate
     * below becomes the callback of a helper made by the configured factory. Create, upgrade and
     * open events on the file then reach createAllTables, dropAllTables, validateMigration,
     * onCreate and onOpen as RoomOpenHelper decides.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built for schema version 29. The first string passed after it must equal
        // the hash that createAllTables writes into room_master_table. Room also accepts the
        // second string as a stored hash. If the stored hash matches neither and the version stays
        // 29, Room refuses to open the file. The version, this hash and the CREATE text therefore
        // have to move together.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(29) {
            // Runs when Room creates a new file, and again after dropAllTables on a destructive
            // rebuild. IF NOT EXISTS leaves any table already present untouched, even if its
            // columns differ from the statement here. Drift like that in an upgraded file is
            // caught only by validateMigration.
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // This column list and the event_msg TableInfo in validateMigration describe the
                // same table. If one changes without the other, a fresh install gets one schema
                // and an upgraded install is checked against another.
                db.execSQL("CREATE TABLE IF NOT EXISTS `event_msg` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `data` TEXT, `retry_count` INTEGER, `ttl` INTEGER, `priority` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `retry_msg` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `target_url` TEXT, `retry_type` TEXT, `request_type` TEXT, `payload` TEXT, `headers` TEXT, `retry_count` INTEGER, `ttl` INTEGER, `server_failure_support` INTEGER, `priority` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_change` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `package_name` TEXT, `version` TEXT, `count` INTEGER, `timestamp` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_threat_factors` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `app_id` TEXT, `package_name` TEXT, `threat_factors` TEXT, `last_update` INTEGER, `valid_until` INTEGER, `state` TEXT)");
                // basic_threats has 17 columns. Apart from Id, none is declared NOT NULL, so any
                // of them can be stored as NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `basic_threats` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `threat_id` TEXT, `threat_type` TEXT, `threat_on` TEXT, `threat_off` TEXT, `timestamp` INTEGER, `active` INTEGER, `removed` INTEGER, `description` TEXT, `detected_on_server` INTEGER, `actions_parameters` TEXT, `package_name` TEXT, `app_name` TEXT, `key` TEXT, `value` TEXT, `title` TEXT, `detectedByFastAnalysis` INTEGER)");
                // malware_list repeats all 17 basic_threats columns in the same relative order. It
                // adds 11 more, for 28 in all: risk_level and threat_factors after
                // actions_parameters, then extra, groups, details, alert_id, subtitle, type and
                // the three button description columns at the end.
                db.execSQL("CREATE TABLE IF NOT EXISTS `malware_list` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `threat_id` TEXT, `threat_type` TEXT, `threat_on` TEXT, `threat_off` TEXT, `timestamp` INTEGER, `active` INTEGER, `removed` INTEGER, `description` TEXT, `detected_on_server` INTEGER, `actions_parameters` TEXT, `risk_level` TEXT, `threat_factors` TEXT, `package_name` TEXT, `app_name` TEXT, `key` TEXT, `value` TEXT, `title` TEXT, `detectedByFastAnalysis` INTEGER, `extra` TEXT, `groups` TEXT, `details` TEXT, `alert_id` TEXT, `subtitle` TEXT, `type` TEXT, `is_was_me_button_desc` TEXT, `it_was_not_me_button_desc` TEXT, `discard_button_desc` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `policy_action_params` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `action` TEXT, `action_params` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `application_policy` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `policy` TEXT, `package_name` TEXT, `certificates` TEXT, `sha` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `policy_mitigations` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `risk_level` TEXT, `actions_on` TEXT, `actions_off` TEXT, `policy_group` TEXT)");
                // policy_groups is the only one of the 22 tables whose key column is spelled
                // lowercase `id`. Its TableInfo in validateMigration uses the same spelling, and
                // the two must stay alike.
                db.execSQL("CREATE TABLE IF NOT EXISTS `policy_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `summary` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `scanned_apps` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `app_id` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `device_property` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `threat_id` TEXT, `key` TEXT, `value` TEXT, `extra` TEXT, `last_sig_time` INTEGER, `event_timestamp` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `device_detected_attribute` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `attribute_id` TEXT, `type` TEXT, `value` TEXT, `state` TEXT, `threat_factors` TEXT, `event_timestamp` INTEGER, `threat_id` TEXT, `msg_thread_id` TEXT, `msg_address` TEXT, `msg_date` TEXT, `msg_urls` TEXT, `msg_type` TEXT, `client_identifier` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `sms_messages` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `msg_id` TEXT, `msg_thread_id` TEXT, `msg_date` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `url_threat_factors` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `threat_factors` TEXT)");
                // feature_flag stores value as INTEGER. The value columns of basic_threats,
                // malware_list, device_property and device_detected_attribute are TEXT.
                db.execSQL("CREATE TABLE IF NOT EXISTS `feature_flag` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `key` TEXT, `value` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `policy_descriptions` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `blackList` TEXT, `whiteList` TEXT, `userApproval` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `threat_factors_description` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `title` TEXT, `description` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `apk_upload_status` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `app_id` TEXT, `status` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `urlf_vpn_mitigation` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `rule_id` INTEGER, `domain` TEXT, `risk_level` TEXT, `has_domain` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `arp_records` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `ssid` TEXT, `bssid` TEXT, `gw_ip` TEXT, `gw_mac` TEXT, `last_update` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `scanned_files` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `app_key` TEXT, `app_id` TEXT)");
                // room_master_table holds the row Room reads on open and compares with the
                // identity hash given to RoomOpenHelper. It is not among the tables dropped,
                // tracked or cleared in this class.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed key 42 lets INSERT OR REPLACE overwrite the one stored hash when
                // createAllTables runs again during a destructive rebuild, instead of adding a
                // second row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"47e2b817c63fa7f164cf3166e1c6204b\")");
            }

            // Drops the 22 entity tables in the order they are created. No table declares a
            // foreign key, so the order imposes no constraint. Room uses this when destructive
            // migration is allowed and no migration path exists, then calls createAllTables. That
            // call rewrites the kept room_master_table row with the current hash.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS lets the drop run on a file where some of these tables were never
                // created, with no error for the missing ones.
                db.execSQL("DROP TABLE IF EXISTS `event_msg`");
                db.execSQL("DROP TABLE IF EXISTS `retry_msg`");
                db.execSQL("DROP TABLE IF EXISTS `app_change`");
                db.execSQL("DROP TABLE IF EXISTS `app_threat_factors`");
                db.execSQL("DROP TABLE IF EXISTS `basic_threats`");
                db.execSQL("DROP TABLE IF EXISTS `malware_list`");
                db.execSQL("DROP TABLE IF EXISTS `policy_action_params`");
                db.execSQL("DROP TABLE IF EXISTS `application_policy`");
                db.execSQL("DROP TABLE IF EXISTS `policy_mitigations`");
                db.execSQL("DROP TABLE IF EXISTS `policy_groups`");
                db.execSQL("DROP TABLE IF EXISTS `scanned_apps`");
                db.execSQL("DROP TABLE IF EXISTS `device_property`");
                db.execSQL("DROP TABLE IF EXISTS `device_detected_attribute`");
                db.execSQL("DROP TABLE IF EXISTS `sms_messages`");
                db.execSQL("DROP TABLE IF EXISTS `url_threat_factors`");
                db.execSQL("DROP TABLE IF EXISTS `feature_flag`");
                db.execSQL("DROP TABLE IF EXISTS `policy_descriptions`");
                db.execSQL("DROP TABLE IF EXISTS `threat_factors_description`");
                db.execSQL("DROP TABLE IF EXISTS `apk_upload_status`");
                db.execSQL("DROP TABLE IF EXISTS `urlf_vpn_mitigation`");
                db.execSQL("DROP TABLE IF EXISTS `arp_records`");
                db.execSQL("DROP TABLE IF EXISTS `scanned_files`");
            }

            // Hands a newly created database to each callback registered with Room, in list order.
            // A null list means none was registered, and the loop is skipped.
            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    // The size is read once before the loop, so a callback added to the list while
                    // the loop runs is not called this time.
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            // Runs on each open of the file. It stores the connection, prepares change tracking
            // and then lets callbacks see the database.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set before the tracker setup and the callbacks. Code reached from
                // either of them that goes through the inherited field therefore finds this
                // connection rather than a null or an earlier one.
                AppDatabase_Impl.this.mDatabase = db;
                // Prepares change tracking on this connection for the 22 tables named in
                // createInvalidationTracker.
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                // Same null guard and fixed-size loop as onCreate, but it calls onOpen on each
                // callback.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Called by RoomOpenHelper after migrations have run. For each table, in creation
            // order, it builds the expected TableInfo, reads the live one and compares them. On
            // the first mismatch it throws IllegalStateException naming the table and its model
            // class, so later tables go unchecked. Nothing is repaired here, and the exception
            // leaves the open failing.
            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Each Column takes a name, a type, a not-null flag and a key position. false
                // marks the column nullable, as the CREATE statement has no NOT NULL. 1 makes Id
                // the first and only key column, and 0 leaves the rest outside the key. The map's
                // starting size is the column count, 6 here.
                HashMap<String, TableInfo.Column> columnsEventMsg = new HashMap<>(6);
                columnsEventMsg.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsEventMsg.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                columnsEventMsg.put("data", new TableInfo.Column("data", "TEXT", false, 0));
                columnsEventMsg.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", false, 0));
                columnsEventMsg.put("ttl", new TableInfo.Column("ttl", "INTEGER", false, 0));
                columnsEventMsg.put("priority", new TableInfo.Column("priority", "INTEGER", false, 0));
                // Empty foreign-key and index sets mean the expected table declares neither,
                // matching its CREATE statement.
                HashSet<TableInfo.ForeignKey> foreignKeysEventMsg = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesEventMsg = new HashSet<>(0);
                // The table name is part of the TableInfo comparison. It must equal the name given
                // to TableInfo.read on the next line.
                TableInfo infoEventMsg = new TableInfo("event_msg", columnsEventMsg, foreignKeysEventMsg, indicesEventMsg);
                // Reads the table as it now exists in the file. A table the migration never
                // created reads back with no columns, so it can never equal the expected info.
                TableInfo existingEventMsg = TableInfo.read(db, "event_msg");
                // Example: a migration that adds `priority` as TEXT instead of INTEGER yields a
                // Column with a different type, equals returns false, and the message prints both
                // the expected and the found description.
                if (!infoEventMsg.equals(existingEventMsg)) {
                    throw new IllegalStateException("Migration didn't properly handle event_msg(com.gallarix.core.model.EventMsg).\n Expected:\n" + infoEventMsg + "\n Found:\n" + existingEventMsg);
                }
                // retry_msg expects 10 columns. If a migration forgets server_failure_support, the
                // live map has 9 entries, the maps differ, and the check throws here before
                // app_change is examined.
                HashMap<String, TableInfo.Column> columnsRetryMsg = new HashMap<>(10);
                columnsRetryMsg.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsRetryMsg.put("target_url", new TableInfo.Column("target_url", "TEXT", false, 0));
                columnsRetryMsg.put("retry_type", new TableInfo.Column("retry_type", "TEXT", false, 0));
                columnsRetryMsg.put("request_type", new TableInfo.Column("request_type", "TEXT", false, 0));
                columnsRetryMsg.put("payload", new TableInfo.Column("payload", "TEXT", false, 0));
                columnsRetryMsg.put("headers", new TableInfo.Column("headers", "TEXT", false, 0));
                columnsRetryMsg.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", false, 0));
                columnsRetryMsg.put("ttl", new TableInfo.Column("ttl", "INTEGER", false, 0));
                columnsRetryMsg.put("server_failure_support", new TableInfo.Column("server_failure_support", "INTEGER", false, 0));
                columnsRetryMsg.put("priority", new TableInfo.Column("priority", "INTEGER", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysRetryMsg = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesRetryMsg = new HashSet<>(0);
                TableInfo infoRetryMsg = new TableInfo("retry_msg", columnsRetryMsg, foreignKeysRetryMsg, indicesRetryMsg);
                TableInfo existingRetryMsg = TableInfo.read(db, "retry_msg");
                if (!infoRetryMsg.equals(existingRetryMsg)) {
                    throw new IllegalStateException("Migration didn't properly handle retry_msg(com.gallarix.core.model.RetryMsg).\n Expected:\n" + infoRetryMsg + "\n Found:\n" + existingRetryMsg);
                }
                // app_change is checked third. An exception here also tells the reader that
                // event_msg and retry_msg already matched, since checking stops at the first
                // mismatch.
                HashMap<String, TableInfo.Column> columnsAppChange = new HashMap<>(5);
                columnsAppChange.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsAppChange.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
                columnsAppChange.put("version", new TableInfo.Column("version", "TEXT", false, 0));
                columnsAppChange.put("count", new TableInfo.Column("count", "INTEGER", false, 0));
                columnsAppChange.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysAppChange = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesAppChange = new HashSet<>(0);
                TableInfo infoAppChange = new TableInfo("app_change", columnsAppChange, foreignKeysAppChange, indicesAppChange);
                TableInfo existingAppChange = TableInfo.read(db, "app_change");
                if (!infoAppChange.equals(existingAppChange)) {
                    // The class name in the message is plain text. Renaming or moving the model
                    // class leaves this message unchanged unless it is edited by hand.
                    throw new IllegalStateException("Migration didn't properly handle app_change(com.gallarix.core.model.AppChangeModel).\n Expected:\n" + infoAppChange + "\n Found:\n" + existingAppChange);
                }
                // app_threat_factors expects 7 columns, with last_update and valid_until as
                // INTEGER and state as TEXT. Declaring either time column with another type in a
                // migration makes this block throw.
                HashMap<String, TableInfo.Column> columnsAppThreatFactors = new HashMap<>(7);
                columnsAppThreatFactors.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsAppThreatFactors.put("app_id", new TableInfo.Column("app_id", "TEXT", false, 0));
                columnsAppThreatFactors.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
                columnsAppThreatFactors.put("threat_factors", new TableInfo.Column("threat_factors", "TEXT", false, 0));
                columnsAppThreatFactors.put("last_update", new TableInfo.Column("last_update", "INTEGER", false, 0));
                columnsAppThreatFactors.put("valid_until", new TableInfo.Column("valid_until", "INTEGER", false, 0));
                columnsAppThreatFactors.put("state", new TableInfo.Column("state", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysAppThreatFactors = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesAppThreatFactors = new HashSet<>(0);
                TableInfo infoAppThreatFactors = new TableInfo("app_threat_factors", columnsAppThreatFactors, foreignKeysAppThreatFactors, indicesAppThreatFactors);
                TableInfo existingAppThreatFactors = TableInfo.read(db, "app_threat_factors");
                if (!infoAppThreatFactors.equals(existingAppThreatFactors)) {
                    throw new IllegalStateException("Migration didn't properly handle app_threat_factors(com.gallarix.core.model.AppThreatFactorsModel).\n Expected:\n" + infoAppThreatFactors + "\n Found:\n" + existingAppThreatFactors);
                }
                // basic_threats expects 17 columns. Names are compared as exact strings, so the
                // camel-case detectedByFastAnalysis must be spelled just as in the CREATE
                // statement.
                HashMap<String, TableInfo.Column> columnsBasicThreats = new HashMap<>(17);
                columnsBasicThreats.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsBasicThreats.put("threat_id", new TableInfo.Column("threat_id", "TEXT", false, 0));
                columnsBasicThreats.put("threat_type", new TableInfo.Column("threat_type", "TEXT", false, 0));
                columnsBasicThreats.put("threat_on", new TableInfo.Column("threat_on", "TEXT", false, 0));
                columnsBasicThreats.put("threat_off", new TableInfo.Column("threat_off", "TEXT", false, 0));
                columnsBasicThreats.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
                columnsBasicThreats.put("active", new TableInfo.Column("active", "INTEGER", false, 0));
                columnsBasicThreats.put("removed", new TableInfo.Column("removed", "INTEGER", false, 0));
                columnsBasicThreats.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                columnsBasicThreats.put("detected_on_server", new TableInfo.Column("detected_on_server", "INTEGER", false, 0));
                columnsBasicThreats.put("actions_parameters", new TableInfo.Column("actions_parameters", "TEXT", false, 0));
                columnsBasicThreats.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
                columnsBasicThreats.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0));
                columnsBasicThreats.put("key", new TableInfo.Column("key", "TEXT", false, 0));
                columnsBasicThreats.put("value", new TableInfo.Column("value", "TEXT", false, 0));
                columnsBasicThreats.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                columnsBasicThreats.put("detectedByFastAnalysis", new TableInfo.Column("detectedByFastAnalysis", "INTEGER", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysBasicThreats = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesBasicThreats = new HashSet<>(0);
                TableInfo infoBasicThreats = new TableInfo("basic_threats", columnsBasicThreats, foreignKeysBasicThreats, indicesBasicThreats);
                TableInfo existingBasicThreats = TableInfo.read(db, "basic_threats");
                if (!infoBasicThreats.equals(existingBasicThreats)) {
                    throw new IllegalStateException("Migration didn't properly handle basic_threats(com.gallarix.core.model.BasicThreat).\n Expected:\n" + infoBasicThreats + "\n Found:\n" + existingBasicThreats);
                }
                // malware_list expects 28 columns, the largest set in this method. The map is
                // compared by key, not by insertion order, so listing its columns in another order
                // here would not change the outcome.
                HashMap<String, TableInfo.Column> columnsMalwareList = new HashMap<>(28);
                columnsMalwareList.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsMalwareList.put("threat_id", new TableInfo.Column("threat_id", "TEXT", false, 0));
                columnsMalwareList.put("threat_type", new TableInfo.Column("threat_type", "TEXT", false, 0));
                columnsMalwareList.put("threat_on", new TableInfo.Column("threat_on", "TEXT", false, 0));
                columnsMalwareList.put("threat_off", new TableInfo.Column("threat_off", "TEXT", false, 0));
                columnsMalwareList.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
                columnsMalwareList.put("active", new TableInfo.Column("active", "INTEGER", false, 0));
                columnsMalwareList.put("removed", new TableInfo.Column("removed", "INTEGER", false, 0));
                columnsMalwareList.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                columnsMalwareList.put("detected_on_server", new TableInfo.Column("detected_on_server", "INTEGER", false, 0));
                columnsMalwareList.put("actions_parameters", new TableInfo.Column("actions_parameters", "TEXT", false, 0));
                columnsMalwareList.put("risk_level", new TableInfo.Column("risk_level", "TEXT", false, 0));
                columnsMalwareList.put("threat_factors", new TableInfo.Column("threat_factors", "TEXT", false, 0));
                columnsMalwareList.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
                columnsMalwareList.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0));
                columnsMalwareList.put("key", new TableInfo.Column("key", "TEXT", false, 0));
                columnsMalwareList.put("value", new TableInfo.Column("value", "TEXT", false, 0));
                columnsMalwareList.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                columnsMalwareList.put("detectedByFastAnalysis", new TableInfo.Column("detectedByFastAnalysis", "INTEGER", false, 0));
                columnsMalwareList.put("extra", new TableInfo.Column("extra", "TEXT", false, 0));
                columnsMalwareList.put("groups", new TableInfo.Column("groups", "TEXT", false, 0));
                columnsMalwareList.put("details", new TableInfo.Column("details", "TEXT", false, 0));
                columnsMalwareList.put("alert_id", new TableInfo.Column("alert_id", "TEXT", false, 0));
                columnsMalwareList.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0));
                columnsMalwareList.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                columnsMalwareList.put("is_was_me_button_desc", new TableInfo.Column("is_was_me_button_desc", "TEXT", false, 0));
                columnsMalwareList.put("it_was_not_me_button_desc", new TableInfo.Column("it_was_not_me_button_desc", "TEXT", false, 0));
                columnsMalwareList.put("discard_button_desc", new TableInfo.Column("discard_button_desc", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysMalwareList = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesMalwareList = new HashSet<>(0);
                TableInfo infoMalwareList = new TableInfo("malware_list", columnsMalwareList, foreignKeysMalwareList, indicesMalwareList);
                TableInfo existingMalwareList = TableInfo.read(db, "malware_list");
                if (!infoMalwareList.equals(existingMalwareList)) {
                    throw new IllegalStateException("Migration didn't properly handle malware_list(com.gallarix.core.model.MalwareModel).\n Expected:\n" + infoMalwareList + "\n Found:\n" + existingMalwareList);
                }
                // policy_action_params expects 3 columns. Any extra column a migration leaves
                // behind makes the live map larger and the check fail.
                HashMap<String, TableInfo.Column> columnsPolicyActionParams = new HashMap<>(3);
                columnsPolicyActionParams.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsPolicyActionParams.put("action", new TableInfo.Column("action", "TEXT", false, 0));
                columnsPolicyActionParams.put("action_params", new TableInfo.Column("action_params", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysPolicyActionParams = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesPolicyActionParams = new HashSet<>(0);
                TableInfo infoPolicyActionParams = new TableInfo("policy_action_params", columnsPolicyActionParams, foreignKeysPolicyActionParams, indicesPolicyActionParams);
                TableInfo existingPolicyActionParams = TableInfo.read(db, "policy_action_params");
                if (!infoPolicyActionParams.equals(existingPolicyActionParams)) {
                    throw new IllegalStateException("Migration didn't properly handle policy_action_params(com.gallarix.core.model.PolicyActionParamModel).\n Expected:\n" + infoPolicyActionParams + "\n Found:\n" + existingPolicyActionParams);
                }
                // application_policy expects 5 columns. The message names PolicyApplicationModel,
                // but the comparison itself uses only the table name and columns built here.
                HashMap<String, TableInfo.Column> columnsApplicationPolicy = new HashMap<>(5);
                columnsApplicationPolicy.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsApplicationPolicy.put("policy", new TableInfo.Column("policy", "TEXT", false, 0));
                columnsApplicationPolicy.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
                columnsApplicationPolicy.put("certificates", new TableInfo.Column("certificates", "TEXT", false, 0));
                columnsApplicationPolicy.put("sha", new TableInfo.Column("sha", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysApplicationPolicy = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesApplicationPolicy = new HashSet<>(0);
                TableInfo infoApplicationPolicy = new TableInfo("application_policy", columnsApplicationPolicy, foreignKeysApplicationPolicy, indicesApplicationPolicy);
                TableInfo existingApplicationPolicy = TableInfo.read(db, "application_policy");
                if (!infoApplicationPolicy.equals(existingApplicationPolicy)) {
                    throw new IllegalStateException("Migration didn't properly handle application_policy(com.gallarix.core.model.PolicyApplicationModel).\n Expected:\n" + infoApplicationPolicy + "\n Found:\n" + existingApplicationPolicy);
                }
                // policy_mitigations expects 6 columns, all TEXT except the key. policy_group is a
                // plain TEXT column with no declared link to policy_groups.
                HashMap<String, TableInfo.Column> columnsPolicyMitigations = new HashMap<>(6);
                columnsPolicyMitigations.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsPolicyMitigations.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                columnsPolicyMitigations.put("risk_level", new TableInfo.Column("risk_level", "TEXT", false, 0));
                columnsPolicyMitigations.put("actions_on", new TableInfo.Column("actions_on", "TEXT", false, 0));
                columnsPolicyMitigations.put("actions_off", new TableInfo.Column("actions_off", "TEXT", false, 0));
                columnsPolicyMitigations.put("policy_group", new TableInfo.Column("policy_group", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysPolicyMitigations = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesPolicyMitigations = new HashSet<>(0);
                TableInfo infoPolicyMitigations = new TableInfo("policy_mitigations", columnsPolicyMitigations, foreignKeysPolicyMitigations, indicesPolicyMitigations);
                TableInfo existingPolicyMitigations = TableInfo.read(db, "policy_mitigations");
                if (!infoPolicyMitigations.equals(existingPolicyMitigations)) {
                    throw new IllegalStateException("Migration didn't properly handle policy_mitigations(com.gallarix.core.model.PolicyMitigationModel).\n Expected:\n" + infoPolicyMitigations + "\n Found:\n" + existingPolicyMitigations);
                }
                // Keyed by lowercase `id`, as in its CREATE statement. If "Id" were put here
                // instead, a correctly migrated table would fail, because the map keys would no
                // longer match the column name read from the file.
                HashMap<String, TableInfo.Column> columnsPolicyGroups = new HashMap<>(3);
                columnsPolicyGroups.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                columnsPolicyGroups.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                columnsPolicyGroups.put("summary", new TableInfo.Column("summary", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysPolicyGroups = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesPolicyGroups = new HashSet<>(0);
                TableInfo infoPolicyGroups = new TableInfo("policy_groups", columnsPolicyGroups, foreignKeysPolicyGroups, indicesPolicyGroups);
                TableInfo existingPolicyGroups = TableInfo.read(db, "policy_groups");
                if (!infoPolicyGroups.equals(existingPolicyGroups)) {
                    throw new IllegalStateException("Migration didn't properly handle policy_groups(com.gallarix.core.model.PolicyGroupModel).\n Expected:\n" + infoPolicyGroups + "\n Found:\n" + existingPolicyGroups);
                }
                // scanned_apps is the smallest table, with 2 columns: the key and a nullable
                // app_id.
                HashMap<String, TableInfo.Column> columnsScannedApps = new HashMap<>(2);
                columnsScannedApps.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsScannedApps.put("app_id", new TableInfo.Column("app_id", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysScannedApps = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesScannedApps = new HashSet<>(0);
                TableInfo infoScannedApps = new TableInfo("scanned_apps", columnsScannedApps, foreignKeysScannedApps, indicesScannedApps);
                TableInfo existingScannedApps = TableInfo.read(db, "scanned_apps");
                if (!infoScannedApps.equals(existingScannedApps)) {
                    throw new IllegalStateException("Migration didn't properly handle scanned_apps(com.gallarix.core.model.ScannedAppsModel).\n Expected:\n" + infoScannedApps + "\n Found:\n" + existingScannedApps);
                }
                // device_property expects 7 columns, with last_sig_time and event_timestamp as
                // INTEGER.
                HashMap<String, TableInfo.Column> columnsDeviceProperty = new HashMap<>(7);
                columnsDeviceProperty.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsDeviceProperty.put("threat_id", new TableInfo.Column("threat_id", "TEXT", false, 0));
                columnsDeviceProperty.put("key", new TableInfo.Column("key", "TEXT", false, 0));
                columnsDeviceProperty.put("value", new TableInfo.Column("value", "TEXT", false, 0));
                columnsDeviceProperty.put("extra", new TableInfo.Column("extra", "TEXT", false, 0));
                columnsDeviceProperty.put("last_sig_time", new TableInfo.Column("last_sig_time", "INTEGER", false, 0));
                columnsDeviceProperty.put("event_timestamp", new TableInfo.Column("event_timestamp", "INTEGER", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysDeviceProperty = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesDeviceProperty = new HashSet<>(0);
                TableInfo infoDeviceProperty = new TableInfo("device_property", columnsDeviceProperty, foreignKeysDeviceProperty, indicesDeviceProperty);
                TableInfo existingDeviceProperty = TableInfo.read(db, "device_property");
                if (!infoDeviceProperty.equals(existingDeviceProperty)) {
                    throw new IllegalStateException("Migration didn't properly handle device_property(com.gallarix.core.model.DevicePropertyModel).\n Expected:\n" + infoDeviceProperty + "\n Found:\n" + existingDeviceProperty);
                }
                // device_detected_attribute expects 14 columns. msg_thread_id and msg_date are
                // TEXT, as they are in sms_messages, while event_timestamp is INTEGER.
                HashMap<String, TableInfo.Column> columnsDeviceDetectedAttribute = new HashMap<>(14);
                columnsDeviceDetectedAttribute.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsDeviceDetectedAttribute.put("attribute_id", new TableInfo.Column("attribute_id", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("value", new TableInfo.Column("value", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("state", new TableInfo.Column("state", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("threat_factors", new TableInfo.Column("threat_factors", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("event_timestamp", new TableInfo.Column("event_timestamp", "INTEGER", false, 0));
                columnsDeviceDetectedAttribute.put("threat_id", new TableInfo.Column("threat_id", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("msg_thread_id", new TableInfo.Column("msg_thread_id", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("msg_address", new TableInfo.Column("msg_address", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("msg_date", new TableInfo.Column("msg_date", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("msg_urls", new TableInfo.Column("msg_urls", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("msg_type", new TableInfo.Column("msg_type", "TEXT", false, 0));
                columnsDeviceDetectedAttribute.put("client_identifier", new TableInfo.Column("client_identifier", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysDeviceDetectedAttribute = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesDeviceDetectedAttribute = new HashSet<>(0);
                TableInfo infoDeviceDetectedAttribute = new TableInfo("device_detected_attribute", columnsDeviceDetectedAttribute, foreignKeysDeviceDetectedAttribute, indicesDeviceDetectedAttribute);
                TableInfo existingDeviceDetectedAttribute = TableInfo.read(db, "device_detected_attribute");
                if (!infoDeviceDetectedAttribute.equals(existingDeviceDetectedAttribute)) {
                    throw new IllegalStateException("Migration didn't properly handle device_detected_attribute(com.gallarix.core.model.DeviceDetectedAttributeModel).\n Expected:\n" + infoDeviceDetectedAttribute + "\n Found:\n" + existingDeviceDetectedAttribute);
                }
                // sms_messages expects 4 columns. msg_date is TEXT here too, so a migration that
                // stores it as INTEGER fails this block.
                HashMap<String, TableInfo.Column> columnsSmsMessages = new HashMap<>(4);
                columnsSmsMessages.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsSmsMessages.put("msg_id", new TableInfo.Column("msg_id", "TEXT", false, 0));
                columnsSmsMessages.put("msg_thread_id", new TableInfo.Column("msg_thread_id", "TEXT", false, 0));
                columnsSmsMessages.put("msg_date", new TableInfo.Column("msg_date", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysSmsMessages = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesSmsMessages = new HashSet<>(0);
                TableInfo infoSmsMessages = new TableInfo("sms_messages", columnsSmsMessages, foreignKeysSmsMessages, indicesSmsMessages);
                TableInfo existingSmsMessages = TableInfo.read(db, "sms_messages");
                if (!infoSmsMessages.equals(existingSmsMessages)) {
                    throw new IllegalStateException("Migration didn't properly handle sms_messages(com.gallarix.core.model.SMSMessagesModel).\n Expected:\n" + infoSmsMessages + "\n Found:\n" + existingSmsMessages);
                }
                // url_threat_factors expects 3 columns: the key, url and threat_factors as TEXT.
                HashMap<String, TableInfo.Column> columnsUrlThreatFactors = new HashMap<>(3);
                columnsUrlThreatFactors.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsUrlThreatFactors.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                columnsUrlThreatFactors.put("threat_factors", new TableInfo.Column("threat_factors", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysUrlThreatFactors = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesUrlThreatFactors = new HashSet<>(0);
                TableInfo infoUrlThreatFactors = new TableInfo("url_threat_factors", columnsUrlThreatFactors, foreignKeysUrlThreatFactors, indicesUrlThreatFactors);
                TableInfo existingUrlThreatFactors = TableInfo.read(db, "url_threat_factors");
                if (!infoUrlThreatFactors.equals(existingUrlThreatFactors)) {
                    throw new IllegalStateException("Migration didn't properly handle url_threat_factors(com.gallarix.core.model.URLThreatFactorsModel).\n Expected:\n" + infoUrlThreatFactors + "\n Found:\n" + existingUrlThreatFactors);
                }
                // Each table is checked against its own map, so the same column name can carry
                // different types in different tables. Here value must be INTEGER.
                HashMap<String, TableInfo.Column> columnsFeatureFlag = new HashMap<>(3);
                columnsFeatureFlag.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsFeatureFlag.put("key", new TableInfo.Column("key", "TEXT", false, 0));
                columnsFeatureFlag.put("value", new TableInfo.Column("value", "INTEGER", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysFeatureFlag = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesFeatureFlag = new HashSet<>(0);
                TableInfo infoFeatureFlag = new TableInfo("feature_flag", columnsFeatureFlag, foreignKeysFeatureFlag, indicesFeatureFlag);
                TableInfo existingFeatureFlag = TableInfo.read(db, "feature_flag");
                if (!infoFeatureFlag.equals(existingFeatureFlag)) {
                    throw new IllegalStateException("Migration didn't properly handle feature_flag(com.gallarix.core.model.FeatureFlagModel).\n Expected:\n" + infoFeatureFlag + "\n Found:\n" + existingFeatureFlag);
                }
                // policy_descriptions expects 5 columns. blackList, whiteList and userApproval
                // keep their camel-case spelling as exact strings.
                HashMap<String, TableInfo.Column> columnsPolicyDescriptions = new HashMap<>(5);
                columnsPolicyDescriptions.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsPolicyDescriptions.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                columnsPolicyDescriptions.put("blackList", new TableInfo.Column("blackList", "TEXT", false, 0));
                columnsPolicyDescriptions.put("whiteList", new TableInfo.Column("whiteList", "TEXT", false, 0));
                columnsPolicyDescriptions.put("userApproval", new TableInfo.Column("userApproval", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysPolicyDescriptions = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesPolicyDescriptions = new HashSet<>(0);
                TableInfo infoPolicyDescriptions = new TableInfo("policy_descriptions", columnsPolicyDescriptions, foreignKeysPolicyDescriptions, indicesPolicyDescriptions);
                TableInfo existingPolicyDescriptions = TableInfo.read(db, "policy_descriptions");
                if (!infoPolicyDescriptions.equals(existingPolicyDescriptions)) {
                    throw new IllegalStateException("Migration didn't properly handle policy_descriptions(com.gallarix.core.model.PolicyDescriptionModel).\n Expected:\n" + infoPolicyDescriptions + "\n Found:\n" + existingPolicyDescriptions);
                }
                // threat_factors_description expects 4 columns: name, title and description, all
                // TEXT.
                HashMap<String, TableInfo.Column> columnsThreatFactorsDescription = new HashMap<>(4);
                columnsThreatFactorsDescription.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsThreatFactorsDescription.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                columnsThreatFactorsDescription.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                columnsThreatFactorsDescription.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysThreatFactorsDescription = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesThreatFactorsDescription = new HashSet<>(0);
                TableInfo infoThreatFactorsDescription = new TableInfo("threat_factors_description", columnsThreatFactorsDescription, foreignKeysThreatFactorsDescription, indicesThreatFactorsDescription);
                TableInfo existingThreatFactorsDescription = TableInfo.read(db, "threat_factors_description");
                if (!infoThreatFactorsDescription.equals(existingThreatFactorsDescription)) {
                    throw new IllegalStateException("Migration didn't properly handle threat_factors_description(com.gallarix.core.model.ThreatFactorDescriptionModel).\n Expected:\n" + infoThreatFactorsDescription + "\n Found:\n" + existingThreatFactorsDescription);
                }
                // apk_upload_status expects 3 columns: app_id and status, both TEXT.
                HashMap<String, TableInfo.Column> columnsApkUploadStatus = new HashMap<>(3);
                columnsApkUploadStatus.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsApkUploadStatus.put("app_id", new TableInfo.Column("app_id", "TEXT", false, 0));
                columnsApkUploadStatus.put("status", new TableInfo.Column("status", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysApkUploadStatus = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesApkUploadStatus = new HashSet<>(0);
                TableInfo infoApkUploadStatus = new TableInfo("apk_upload_status", columnsApkUploadStatus, foreignKeysApkUploadStatus, indicesApkUploadStatus);
                TableInfo existingApkUploadStatus = TableInfo.read(db, "apk_upload_status");
                if (!infoApkUploadStatus.equals(existingApkUploadStatus)) {
                    throw new IllegalStateException("Migration didn't properly handle apk_upload_status(com.gallarix.core.model.ApkUploadStatusModel).\n Expected:\n" + infoApkUploadStatus + "\n Found:\n" + existingApkUploadStatus);
                }
                // urlf_vpn_mitigation expects 5 columns. rule_id and has_domain are INTEGER, and
                // domain and risk_level are TEXT.
                HashMap<String, TableInfo.Column> columnsUrlfVpnMitigation = new HashMap<>(5);
                columnsUrlfVpnMitigation.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsUrlfVpnMitigation.put("rule_id", new TableInfo.Column("rule_id", "INTEGER", false, 0));
                columnsUrlfVpnMitigation.put("domain", new TableInfo.Column("domain", "TEXT", false, 0));
                columnsUrlfVpnMitigation.put("risk_level", new TableInfo.Column("risk_level", "TEXT", false, 0));
                columnsUrlfVpnMitigation.put("has_domain", new TableInfo.Column("has_domain", "INTEGER", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysUrlfVpnMitigation = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesUrlfVpnMitigation = new HashSet<>(0);
                TableInfo infoUrlfVpnMitigation = new TableInfo("urlf_vpn_mitigation", columnsUrlfVpnMitigation, foreignKeysUrlfVpnMitigation, indicesUrlfVpnMitigation);
                TableInfo existingUrlfVpnMitigation = TableInfo.read(db, "urlf_vpn_mitigation");
                if (!infoUrlfVpnMitigation.equals(existingUrlfVpnMitigation)) {
                    throw new IllegalStateException("Migration didn't properly handle urlf_vpn_mitigation(com.gallarix.core.model.urlf.UrlfVpnMitigationModel).\n Expected:\n" + infoUrlfVpnMitigation + "\n Found:\n" + existingUrlfVpnMitigation);
                }
                // arp_records expects 6 columns. last_update is INTEGER and the four network
                // fields are TEXT.
                HashMap<String, TableInfo.Column> columnsArpRecords = new HashMap<>(6);
                columnsArpRecords.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsArpRecords.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
                columnsArpRecords.put("bssid", new TableInfo.Column("bssid", "TEXT", false, 0));
                columnsArpRecords.put("gw_ip", new TableInfo.Column("gw_ip", "TEXT", false, 0));
                columnsArpRecords.put("gw_mac", new TableInfo.Column("gw_mac", "TEXT", false, 0));
                columnsArpRecords.put("last_update", new TableInfo.Column("last_update", "INTEGER", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysArpRecords = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesArpRecords = new HashSet<>(0);
                TableInfo infoArpRecords = new TableInfo("arp_records", columnsArpRecords, foreignKeysArpRecords, indicesArpRecords);
                TableInfo existingArpRecords = TableInfo.read(db, "arp_records");
                if (!infoArpRecords.equals(existingArpRecords)) {
                    throw new IllegalStateException("Migration didn't properly handle arp_records(com.gallarix.core.model.ArpRecordModel).\n Expected:\n" + infoArpRecords + "\n Found:\n" + existingArpRecords);
                }
                // scanned_files is checked last. If it matches, all 22 tables matched and
                // validateMigration returns normally.
                HashMap<String, TableInfo.Column> columnsScannedFiles = new HashMap<>(3);
                columnsScannedFiles.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1));
                columnsScannedFiles.put("app_key", new TableInfo.Column("app_key", "TEXT", false, 0));
                columnsScannedFiles.put("app_id", new TableInfo.Column("app_id", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeysScannedFiles = new HashSet<>(0);
                HashSet<TableInfo.Index> indicesScannedFiles = new HashSet<>(0);
                TableInfo infoScannedFiles = new TableInfo("scanned_files", columnsScannedFiles, foreignKeysScannedFiles, indicesScannedFiles);
                TableInfo existingScannedFiles = TableInfo.read(db, "scanned_files");
                if (!infoScannedFiles.equals(existingScannedFiles)) {
                    throw new IllegalStateException("Migration didn't properly handle scanned_files(com.gallarix.core.model.ScannedFilesModel).\n Expected:\n" + infoScannedFiles + "\n Found:\n" + existingScannedFiles);
                }
            }
        }, "47e2b817c63fa7f164cf3166e1c6204b", "fc01d327e690de9b49d2a741dd3e8c1e");
        // Context and file name come from the configuration Room built, and the RoomOpenHelper is
        // set as the callback. Whatever helper the factory makes then reports create, upgrade and
        // open events to it. With the framework helper, a null name gives an in-memory database.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        // The factory decides the helper type. The file is opened only later, when a readable or
        // writable database is first asked for.
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    /**
     * Names the 22 tables whose writes Room reports to observers. A table left out of this list
     * could still be written, but no observer would be told.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "event_msg", "retry_msg", "app_change", "app_threat_factors", "basic_threats", "malware_list", "policy_action_params", "application_policy", "policy_mitigations", "policy_groups", "scanned_apps", "device_property", "device_detected_attribute", "sms_messages", "url_threat_factors", "feature_flag", "policy_descriptions", "threat_factors_description", "apk_upload_status", "urlf_vpn_mitigation", "arp_records", "scanned_files");
    }

    /**
     * Empties every entity table in one transaction and keeps the tables and room_master_table. It
     * then checkpoints the write-ahead log and compacts the file. DELETE does not touch
     * sqlite_sequence, so AUTOINCREMENT counters carry on: if event_msg last used Id 57, the next
     * insert after clearing gets 58.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed when the
        // database was built.
        super.assertNotMainThread();
        // Getting the writable database may open the file first, running create or upgrade and
        // validation through the delegate before any delete.
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction is begun through the base class. If the caller already holds a
            // transaction, these deletes nest inside it and take effect only when that outer
            // transaction commits.
            super.beginTransaction();
            // Deletes run in creation order. With no foreign keys declared, any order gives the
            // same result.
            db.execSQL("DELETE FROM `event_msg`");
            db.execSQL("DELETE FROM `retry_msg`");
            db.execSQL("DELETE FROM `app_change`");
            db.execSQL("DELETE FROM `app_threat_factors`");
            db.execSQL("DELETE FROM `basic_threats`");
            db.execSQL("DELETE FROM `malware_list`");
            db.execSQL("DELETE FROM `policy_action_params`");
            db.execSQL("DELETE FROM `application_policy`");
            db.execSQL("DELETE FROM `policy_mitigations`");
            db.execSQL("DELETE FROM `policy_groups`");
            db.execSQL("DELETE FROM `scanned_apps`");
            db.execSQL("DELETE FROM `device_property`");
            db.execSQL("DELETE FROM `device_detected_attribute`");
            db.execSQL("DELETE FROM `sms_messages`");
            db.execSQL("DELETE FROM `url_threat_factors`");
            db.execSQL("DELETE FROM `feature_flag`");
            db.execSQL("DELETE FROM `policy_descriptions`");
            db.execSQL("DELETE FROM `threat_factors_description`");
            db.execSQL("DELETE FROM `apk_upload_status`");
            db.execSQL("DELETE FROM `urlf_vpn_mitigation`");
            db.execSQL("DELETE FROM `arp_records`");
            db.execSQL("DELETE FROM `scanned_files`");
            // Marks the deletes for commit. If any statement above throws, this line is skipped
            // and endTransaction rolls back every delete made so far.
            super.setTransactionSuccessful();
        } finally {
            // Runs after success and failure alike, so the transaction opened above is ended
            // before the checkpoint and VACUUM.
            super.endTransaction();
            // A FULL checkpoint copies write-ahead log pages back into the main file. Only the
            // side effect matters, so the returned cursor is closed at once. It also runs after a
            // delete failed and was rolled back.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite does not allow VACUUM inside a transaction. When a caller's outer transaction
            // is still open, VACUUM is skipped and the freed pages stay in the file.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Package-private, unlike the other 17 getters, so only code in com.gallarix.core.db can call
     * it. It uses double-checked locking: the first read skips the lock once the DAO exists, and
     * the second read inside the lock stops two threads that both saw null from building two
     * EventMsgDaoImpl objects.
     */
    @Override
    EventMsgDao getEventMsgDao() {
        if (this.eventMsgDao != null) {
            return this.eventMsgDao;
        }
        // All 18 getters lock on this database object, so building one DAO briefly blocks the
        // first call to any other getter on another thread.
        synchronized (this) {
            if (this.eventMsgDao == null) {
                this.eventMsgDao = new EventMsgDaoImpl(this);
            }
        }
        // The field goes only from null to non-null in this class, so this read returns the DAO
        // built just now or seen by the check inside the lock.
        return this.eventMsgDao;
    }

    /**
     * The first call builds a RetryMsgStore on this database. Every later call, from any thread,
     * returns that same object as a RetryMsgDao.
     */
    @Override
    public RetryMsgDao getRetryMsgDao() {
        if (this.retryMsgDao != null) {
            return this.retryMsgDao;
        }
        synchronized (this) {
            if (this.retryMsgDao == null) {
                this.retryMsgDao = new RetryMsgStore(this);
            }
        }
        return this.retryMsgDao;
    }

    /**
     * Same lazy pattern. Each database object builds its own AppChangeDaoImpl, so two instances of
     * this class never share a DAO.
     */
    @Override
    public AppChangeDao getAppChangeDao() {
        if (this.appChangeDao != null) {
            return this.appChangeDao;
        }
        synchronized (this) {
            if (this.appChangeDao == null) {
                this.appChangeDao = new AppChangeDaoImpl(this);
            }
        }
        return this.appChangeDao;
    }

    /**
     * The AppThreatFactorsDaoImpl is built once, and the same object is returned for the life of
     * this database object.
     */
    @Override
    public AppThreatFactorsDao getAppThreatFactorsDao() {
        if (this.appThreatFactorsDao != null) {
            return this.appThreatFactorsDao;
        }
        synchronized (this) {
            if (this.appThreatFactorsDao == null) {
                this.appThreatFactorsDao = new AppThreatFactorsDaoImpl(this);
            }
        }
        return this.appThreatFactorsDao;
    }

    /**
     * Stores the DAO in basicThreatsDao and builds a BasicThreatDaoImpl, returned through the
     * ThreatDao type.
     */
    @Override
    public ThreatDao getThreatDao() {
        if (this.basicThreatsDao != null) {
            return this.basicThreatsDao;
        }
        synchronized (this) {
            if (this.basicThreatsDao == null) {
                this.basicThreatsDao = new BasicThreatDaoImpl(this);
            }
        }
        return this.basicThreatsDao;
    }

    /**
     * If the MalwareDaoImpl constructor throws, malwareListDao stays null and the exception
     * reaches the caller. The next call then tries to build the DAO again.
     */
    @Override
    public MalwareDao getMalwareDao() {
        if (this.malwareListDao != null) {
            return this.malwareListDao;
        }
        synchronized (this) {
            if (this.malwareListDao == null) {
                this.malwareListDao = new MalwareDaoImpl(this);
            }
        }
        return this.malwareListDao;
    }

    /**
     * clearAllTables does not reset any cached DAO, so the PolicyActionParamDaoImpl returned here
     * stays in use after the tables are emptied.
     */
    @Override
    public PolicyActionParamDao getPolicyActionParamDao() {
        if (this.policyActionParamsDao != null) {
            return this.policyActionParamsDao;
        }
        synchronized (this) {
            if (this.policyActionParamsDao == null) {
                this.policyActionParamsDao = new PolicyActionParamDaoImpl(this);
            }
        }
        return this.policyActionParamsDao;
    }

    /**
     * The result is stored in applicationPolicyDao, and later calls return it without taking the
     * lock.
     */
    @Override
    public PolicyApplicationDao getPolicyApplicationDao() {
        if (this.applicationPolicyDao != null) {
            return this.applicationPolicyDao;
        }
        synchronized (this) {
            if (this.applicationPolicyDao == null) {
                this.applicationPolicyDao = new PolicyApplicationDaoImpl(this);
            }
        }
        return this.applicationPolicyDao;
    }

    /**
     * Builds the PolicyMitigationDaoImpl on first use. Only the thread that finds the field still
     * null while holding the lock constructs it.
     */
    @Override
    public PolicyMitigationDao getPolicyMitigationDao() {
        if (this.policyMitigationsDao != null) {
            return this.policyMitigationsDao;
        }
        synchronized (this) {
            if (this.policyMitigationsDao == null) {
                this.policyMitigationsDao = new PolicyMitigationDaoImpl(this);
            }
        }
        return this.policyMitigationsDao;
    }

    /**
     * Returns the single PolicyGroupDaoImpl for this database and creates it on the first call.
     */
    @Override
    public PolicyGroupDao getPolicyGroupDao() {
        if (this.policyGroupsDao != null) {
            return this.policyGroupsDao;
        }
        synchronized (this) {
            if (this.policyGroupsDao == null) {
                this.policyGroupsDao = new PolicyGroupDaoImpl(this);
            }
        }
        return this.policyGroupsDao;
    }

    /**
     * Same check, lock, check, build sequence. After the first call, the unlocked read returns the
     * cached ScannedAppsDaoImpl.
     */
    @Override
    public ScannedAppsDao getScannedAppsDao() {
        if (this.scannedAppsDao != null) {
            return this.scannedAppsDao;
        }
        synchronized (this) {
            if (this.scannedAppsDao == null) {
                this.scannedAppsDao = new ScannedAppsDaoImpl(this);
            }
        }
        return this.scannedAppsDao;
    }

    /**
     * The DevicePropertyDaoImpl is built with this database, and the same object is handed to
     * every caller afterwards.
     */
    @Override
    public DevicePropertyDao getDevicePropertyDao() {
        if (this.devicePropertyDao != null) {
            return this.devicePropertyDao;
        }
        synchronized (this) {
            if (this.devicePropertyDao == null) {
                this.devicePropertyDao = new DevicePropertyDaoImpl(this);
            }
        }
        return this.devicePropertyDao;
    }

    /**
     * Builds the DeviceDetectedAttributeDaoImpl at most once per database object, since the second
     * null check runs under the shared lock.
     */
    @Override
    public DeviceDetectedAttributeDao getDeviceDetectedAttributeDao() {
        if (this.deviceDetectedAttributeDao != null) {
            return this.deviceDetectedAttributeDao;
        }
        synchronized (this) {
            if (this.deviceDetectedAttributeDao == null) {
                this.deviceDetectedAttributeDao = new DeviceDetectedAttributeDaoImpl(this);
            }
        }
        return this.deviceDetectedAttributeDao;
    }

    /**
     * Returns the cached SmsMessagesDaoImpl or creates it. Concurrent first calls end up with one
     * shared object.
     */
    @Override
    public SmsMessagesDao getSmsMessagesDao() {
        if (this.smsMessagesDao != null) {
            return this.smsMessagesDao;
        }
        synchronized (this) {
            if (this.smsMessagesDao == null) {
                this.smsMessagesDao = new SmsMessagesDaoImpl(this);
            }
        }
        return this.smsMessagesDao;
    }

    /**
     * Creates the UrlThreatFactorsDaoImpl lazily. A thread blocked on the lock finds it already
     * set and returns it unchanged.
     */
    @Override
    public UrlThreatFactorsDao getUrlThreatFactorsDao() {
        if (this.urlThreatFactorsDao != null) {
            return this.urlThreatFactorsDao;
        }
        synchronized (this) {
            if (this.urlThreatFactorsDao == null) {
                this.urlThreatFactorsDao = new UrlThreatFactorsDaoImpl(this);
            }
        }
        return this.urlThreatFactorsDao;
    }

    /**
     * The ApkUploadStatusDaoImpl is created on first use and kept in the volatile field for all
     * later calls.
     */
    @Override
    public ApkUploadStatusDao getApkUploadStatusDao() {
        if (this.apkUploadStatusDao != null) {
            return this.apkUploadStatusDao;
        }
        synchronized (this) {
            if (this.apkUploadStatusDao == null) {
                this.apkUploadStatusDao = new ApkUploadStatusDaoImpl(this);
            }
        }
        return this.apkUploadStatusDao;
    }

    /**
     * Lazily builds the ArpRecordDaoImpl under the shared lock and returns it on every later call.
     */
    @Override
    public ArpRecordDao getArpRecordDao() {
        if (this.arpRecordDao != null) {
            return this.arpRecordDao;
        }
        synchronized (this) {
            if (this.arpRecordDao == null) {
                this.arpRecordDao = new ArpRecordDaoImpl(this);
            }
        }
        return this.arpRecordDao;
    }

    /**
     * The last of the 18 getters builds the ScannedFilesDaoImpl on first use, following the same
     * pattern as the others.
     */
    @Override
    public ScannedFilesDao getScannedFilesDao() {
        if (this.scannedFilesDao != null) {
            return this.scannedFilesDao;
        }
        synchronized (this) {
            if (this.scannedFilesDao == null) {
                this.scannedFilesDao = new ScannedFilesDaoImpl(this);
            }
        }
        return this.scannedFilesDao;
    }
}
