/*
 * Defines the chain of Room Migration objects that step the database schema one version at a time,
 * from version 1 up to 29. Each step is an anonymous subclass of VersionedMigration that supplies
 * only applyChanges. The final migrate method wraps that SQL with start and finish logging. It
 * catches SQLiteException, logs it and hands the database path and exception to
 * DatabaseHolder.handleMigrationCrash instead of letting it escape. Room picks steps by their
 * start and end versions, so the empty steps keep the sequence unbroken. For example, a database
 * at version 9 runs 9→10 and 10→11 as no-ops, then 11→12.
 */
package com.gallarix.core.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.database.sqlite.SQLiteException;

import com.gallarix.core.common.logging.LogFacade;

/**
 *
 * set of migration classes used to migrate the DB objects when project
 * upgrade to new DB schema.
 *
 */
class DbMigrations {

    /**
     * Base class for migrations, add usefull logging and exception handling
     */
    abstract static class VersionedMigration extends Migration {

        /**
         * Migration keeps the two versions as its startVersion and endVersion fields, which
         * getMigrationName reads back to label log lines.
         */
        VersionedMigration(int startVersion, int endVersion) {
            super(startVersion, endVersion);
        }

        /**
         * Declared final so every step gets the same logging and error routing; subclasses change
         * behavior only through applyChanges.
         */
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
        // Built before the try block so the success and failure log lines carry the same label.
        String migrationName = getMigrationName();
            try {
                LogFacade.logInfo("db migration started: " + migrationName);
                // Only SQLiteException is caught below, so any other exception thrown by a step
                // leaves migrate unhandled.
                applyChanges(database);
                // Logged only when applyChanges returns normally; a failed step logs the error
                // line instead.
                LogFacade.logInfo("db migration finished " + migrationName);
            } catch (SQLiteException ex) {
                LogFacade.logError("error in migration: " + migrationName, ex);
                // The exception is handed to DatabaseHolder.handleMigrationCrash and is not rethrown from migrate.
                DatabaseHolder.handleMigrationCrash(database.getPath(), ex);
            }
        }

        /**
         * Must issue the SQL that turns a startVersion schema into an endVersion schema. An empty
         * body is valid and marks a version bump with no schema change.
         */
        abstract void applyChanges(SupportSQLiteDatabase database);

        /**
         * For a step built as VersionedMigration(3, 4), this returns "3-4".
         */
        private String getMigrationName() {
            return startVersion + "-" + endVersion;
        }
    }

    /**
     * Adds two columns with no default, so rows already in device_property read NULL for both
     * after the upgrade.
     */
    static final Migration MIGRATION_1_2 = new VersionedMigration(1, 2) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // SQLite appends the column at the end of the table. Running this step again on an
            // upgraded table fails with a duplicate column error, which migrate catches.
            database.execSQL("ALTER TABLE device_property ADD COLUMN threat_id TEXT");
            database.execSQL("ALTER TABLE device_property ADD COLUMN last_sig_time INTEGER");
        }
    };

    /**
     * Has no schema change but is still needed. Without it Room would find no path from version 2
     * to 3, and a version 2 database could not reach later versions.
     */
    static final Migration MIGRATION_2_3 = new VersionedMigration(2, 3) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_3_4 = new VersionedMigration(3, 4) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // BOOLEAN is not a SQLite storage class, so the column gets NUMERIC affinity. The
            // default of 0 makes every existing retry_msg row read 0 rather than NULL.
            database.execSQL("ALTER TABLE retry_msg ADD COLUMN server_failure_support BOOLEAN default 0");
        }
    };

    static final Migration MIGRATION_4_5 = new VersionedMigration(4, 5) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // This nullable extra column belongs to device_property; malware_list gets its own
            // extra column in the 18→19 step.
            database.execSQL("ALTER TABLE device_property ADD COLUMN extra TEXT");
        }
    };

    static final Migration MIGRATION_5_6 = new VersionedMigration(5, 6) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // A message already queued before the upgrade reads priority 0, the same value the
            // default gives to new inserts that leave priority out.
            database.execSQL("ALTER TABLE retry_msg ADD COLUMN priority INTEGER default 0");
        }
    };

    static final Migration MIGRATION_6_7 = new VersionedMigration(6, 7) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    /**
     * Adds five nullable columns to basic_threats; existing rows read NULL in each of them.
     */
    static final Migration MIGRATION_7_8 = new VersionedMigration(7, 8) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN package_name TEXT");
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN app_name TEXT");
            // KEY is an SQLite keyword, so the column name is quoted in brackets. The CREATE
            // statements in the 26→27 step quote the same name with backticks.
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN [key] TEXT");
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN value TEXT");
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN title TEXT");
        }
    };

    static final Migration MIGRATION_8_9 = new VersionedMigration(8, 9) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // Because of default 0, existing device_property rows read event_timestamp 0 instead
            // of NULL.
            database.execSQL("ALTER TABLE device_property ADD COLUMN event_timestamp INTEGER default 0");
            // BOOL, like BOOLEAN, gets NUMERIC affinity. Since it has no default, existing rows
            // read NULL here.
            database.execSQL("ALTER TABLE basic_threats ADD COLUMN detectedByFastAnalysis BOOL");
        }
    };

    /**
     * This and the next step are both empty; together they carry a version 9 database to 11 with
     * no SQL run.
     */
    static final Migration MIGRATION_9_10 = new VersionedMigration(9, 10) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_10_11 = new VersionedMigration(10, 11) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_11_12 = new VersionedMigration(11, 12) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // Gives threat_factors_description the title column that the 26→27 CREATE statement
            // also lists.
            database.execSQL("ALTER TABLE threat_factors_description ADD COLUMN title TEXT");
        }
    };

    /**
     * Steps 12→13 and 13→14 are both empty, so a version 12 database first changes at 14→15.
     */
    static final Migration MIGRATION_12_13 = new VersionedMigration(12, 13) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_13_14 = new VersionedMigration(13, 14) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_14_15 = new VersionedMigration(14, 15) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // With default 0, existing app_threat_factors rows read valid_until 0 after the
            // upgrade.
            database.execSQL("ALTER TABLE app_threat_factors ADD COLUMN valid_until INTEGER default 0");
        }
    };

    static final Migration MIGRATION_15_16 = new VersionedMigration(15, 16) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // No default is given, so state is NULL for rows written before this version.
            database.execSQL("ALTER TABLE app_threat_factors ADD COLUMN state TEXT");
        }
    };

    /**
     * Paired with the 17→18 step, this carries version 16 to 18 with no SQL, ahead of the
     * malware_list change.
     */
    static final Migration MIGRATION_16_17 = new VersionedMigration(16, 17) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_17_18 = new VersionedMigration(17, 18) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_18_19 = new VersionedMigration(18, 19) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // Adds a nullable extra column to malware_list, separate from the device_property
            // column of the same name added in 4→5.
            database.execSQL("ALTER TABLE malware_list ADD COLUMN extra TEXT");
        }
    };

    /**
     * Three empty steps in a row, 19→20, 20→21 and 21→22, so a version 19 database runs three
     * no-ops before 22→23.
     */
    static final Migration MIGRATION_19_20 = new VersionedMigration(19, 20) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_20_21 = new VersionedMigration(20, 21) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_21_22 = new VersionedMigration(21, 22) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_22_23 = new VersionedMigration(22, 23) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // Adds four nullable columns to malware_list, one statement per column, since each
            // ALTER TABLE adds a single column.
            database.execSQL("ALTER TABLE malware_list ADD COLUMN alert_id TEXT");
            database.execSQL("ALTER TABLE malware_list ADD COLUMN subtitle TEXT");
            database.execSQL("ALTER TABLE malware_list ADD COLUMN type TEXT");
            database.execSQL("ALTER TABLE malware_list ADD COLUMN discard_button_desc TEXT");
        }
    };

    /**
     * Empty step between the two malware_list changes; it keeps 23 connected to 24.
     */
    static final Migration MIGRATION_23_24 = new VersionedMigration(23, 24) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    static final Migration MIGRATION_24_25 = new VersionedMigration(24, 25) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // Two more nullable malware_list columns; existing rows read NULL in both.
            database.execSQL("ALTER TABLE malware_list ADD COLUMN is_was_me_button_desc TEXT");
            database.execSQL("ALTER TABLE malware_list ADD COLUMN it_was_not_me_button_desc TEXT");
        }
    };

    /**
     * Empty step; keeps 25 connected to 26 before the large 26→27 change.
     */
    static final Migration MIGRATION_25_26 = new VersionedMigration(25, 26) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // no change
        }
    };

    /**
     * Adds three columns with ALTER TABLE, then creates many tables with CREATE TABLE IF NOT
     * EXISTS. Each CREATE adds only tables that are absent and leaves an existing table and its
     * columns untouched. Column changes to existing tables therefore come only from the ALTER
     * statements.
     */
    static final Migration MIGRATION_26_27 = new VersionedMigration(26, 27) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // new columns for malware_list
            database.execSQL("ALTER TABLE  malware_list ADD COLUMN groups TEXT");
            // Runs before the CREATE statements below; the malware_list column list there also
            // names groups and details.
            database.execSQL("ALTER TABLE  malware_list ADD COLUMN details TEXT");

            // new columns for policy_mitigations
            database.execSQL("ALTER TABLE  policy_mitigations ADD COLUMN policy_group TEXT");

            // new tables
            database.execSQL("CREATE TABLE IF NOT EXISTS event_msg " +
                "(`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`type` TEXT, " +
                "`data` TEXT, " +
                "`retry_count` INTEGER, " +
                "`ttl` INTEGER, " +
                "`priority` INTEGER)");
            // If retry_msg already exists, as the 3→4 and 5→6 steps require, this statement
            // changes nothing. Its column list does not replace the stored definition.
            database.execSQL("CREATE TABLE IF NOT EXISTS retry_msg " +
                "(`Id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`target_url` TEXT, " +
                "`retry_type` TEXT, " +
                "`request_type` TEXT, " +
                "`payload` TEXT, " +
                "`headers` TEXT, " +
                "`retry_count` INTEGER, " +
                "`ttl` INTEGER, " +
                "`server_failure_support` INTEGER, " +
                "`priority` INTEGER)");
            // The app_change table is not referenced by any earlier step, so on an upgraded
            // database this statement creates it unless it is already present.
            database.execSQL("CREATE TABLE IF NOT EXISTS app_change" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `package_name` TEXT, " +
                "`version` TEXT, " +
                "`count` INTEGER, " +
                "`timestamp` INTEGER)");
            // The valid_until and state columns listed here match the ones added by the 14→15 and
            // 15→16 steps.
            database.execSQL("CREATE TABLE IF NOT EXISTS app_threat_factors" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `app_id` TEXT, " +
                "`package_name` TEXT, " +
                "`threat_factors` TEXT, " +
                "`last_update` INTEGER, " +
                "`valid_until` INTEGER, " +
                "`state` TEXT)");
            // The column list matches the columns added to basic_threats in 7→8 and 8→9, but here
            // they are declared without the defaults or types used by those ALTERs.
            database.execSQL("CREATE TABLE IF NOT EXISTS basic_threats" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `threat_id` TEXT, " +
                "`threat_type` TEXT, " +
                "`threat_on` TEXT, " +
                "`threat_off` TEXT, " +
                "`timestamp` INTEGER, " +
                "`active` INTEGER, " +
                "`removed` INTEGER, " +
                "`description` TEXT, " +
                "`detected_on_server` INTEGER, " +
                "`actions_parameters` TEXT, " +
                "`package_name` TEXT, " +
                "`app_name` TEXT, " +
                "`key` TEXT, " +
                "`value` TEXT, " +
                "`title` TEXT, " +
                "`detectedByFastAnalysis` INTEGER)");
            // The longest column list in this step. It names every malware_list column added by
            // the ALTER statements from 18→19 through this step.
            database.execSQL("CREATE TABLE IF NOT EXISTS malware_list" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `threat_id` TEXT, " +
                "`threat_type` TEXT, " +
                "`threat_on` TEXT, " +
                "`threat_off` TEXT, " +
                "`timestamp` INTEGER, " +
                "`active` INTEGER, " +
                "`removed` INTEGER, " +
                "`description` TEXT, " +
                "`detected_on_server` INTEGER, " +
                "`actions_parameters` TEXT, " +
                "`risk_level` TEXT, " +
                "`threat_factors` TEXT, " +
                "`package_name` TEXT, " +
                "`app_name` TEXT, " +
                "`key` TEXT, " +
                "`value` TEXT, " +
                "`title` TEXT, " +
                "`detectedByFastAnalysis` INTEGER, " +
                "`extra` TEXT, " +
                "`groups` TEXT, " +
                "`details` TEXT, " +
                "`alert_id` TEXT, " +
                "`subtitle` TEXT, " +
                "`type` TEXT, " +
                "`is_was_me_button_desc` TEXT, " +
                "`it_was_not_me_button_desc` TEXT, " +
                "`discard_button_desc` TEXT)");
            // Each CREATE from here on uses the same pattern: an autoincrement primary key plus
            // nullable columns, with no indexes or constraints beyond the key.
            database.execSQL("CREATE TABLE IF NOT EXISTS policy_action_params" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `action` TEXT, " +
                "`action_params` TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS application_policy" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `policy` TEXT, " +
                "`package_name` TEXT, " +
                "`certificates` TEXT, " +
                "`sha` TEXT)");
            // On an existing policy_mitigations table, the policy_group column comes from the
            // ALTER statement above, not from this list.
            database.execSQL("CREATE TABLE IF NOT EXISTS policy_mitigations" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `name` TEXT, " +
                "`risk_level` TEXT, " +
                "`actions_on` TEXT, " +
                "`actions_off` TEXT, " +
                "`policy_group` TEXT)");
            // Unlike the other tables here, the key column is spelled in lowercase; SQLite itself
            // treats column names without regard to case.
            database.execSQL("CREATE TABLE IF NOT EXISTS policy_groups" +
                " (`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `name` TEXT, " +
                "`summary` TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS scanned_apps" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `app_id` TEXT)");
            // The columns listed match the ones added to device_property in 1→2, 4→5 and 8→9.
            database.execSQL("CREATE TABLE IF NOT EXISTS device_property" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `threat_id` TEXT, " +
                "`key` TEXT, " +
                "`value` TEXT, " +
                "`extra` TEXT, " +
                "`last_sig_time` INTEGER, " +
                "`event_timestamp` INTEGER)");
            // The 27→28 step adds client_identifier, which is why that column is missing from this
            // list.
            database.execSQL("CREATE TABLE IF NOT EXISTS device_detected_attribute" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `attribute_id` TEXT, " +
                "`type` TEXT, " +
                "`value` TEXT, " +
                "`state` TEXT, " +
                "`threat_factors` TEXT, " +
                "`event_timestamp` INTEGER, " +
                "`threat_id` TEXT, " +
                "`msg_thread_id` TEXT, " +
                "`msg_address` TEXT, " +
                "`msg_date` TEXT, " +
                "`msg_urls` TEXT, " +
                "`msg_type` TEXT)");
            // Creates sms_messages if absent; the msg_thread_id and msg_date columns share names
            // with columns in device_detected_attribute.
            database.execSQL("CREATE TABLE IF NOT EXISTS sms_messages" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `msg_id` TEXT, " +
                "`msg_thread_id` TEXT, " +
                "`msg_date` TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS url_threat_factors" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `url` TEXT, " +
                "`threat_factors` TEXT)");
            // feature_flag stores value as INTEGER, unlike the TEXT value columns in the other
            // key/value tables here.
            database.execSQL("CREATE TABLE IF NOT EXISTS feature_flag" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `key` TEXT, " +
                "`value` INTEGER)");
            database.execSQL("CREATE TABLE IF NOT EXISTS policy_descriptions" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `type` TEXT, " +
                "`blackList` TEXT, " +
                "`whiteList` TEXT, " +
                "`userApproval` TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS threat_factors_description" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `name` TEXT, " +
                "`title` TEXT, " +
                "`description` TEXT)");
            // Like the other CREATE statements in this step, this one has no effect on a database
            // where apk_upload_status already exists.
            database.execSQL("CREATE TABLE IF NOT EXISTS apk_upload_status" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `app_id` TEXT, " +
                "`status` TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS urlf_vpn_mitigation" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `rule_id` INTEGER, " +
                "`domain` TEXT, " +
                "`risk_level` TEXT, " +
                "`has_domain` INTEGER)");
            // Last table created by this step; last_update is an INTEGER with no default.
            database.execSQL("CREATE TABLE IF NOT EXISTS arp_records" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `ssid` TEXT, " +
                "`bssid` TEXT, " +
                "`gw_ip` TEXT, " +
                "`gw_mac` TEXT, " +
                "`last_update` INTEGER)");
        }
    };

    /**
     * Runs after 26→27, so device_detected_attribute exists whether it was already present or
     * created by that step's CREATE statement.
     */
    static final Migration MIGRATION_27_28 = new VersionedMigration(27, 28) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // new column for device_detected_attribute
            database.execSQL("ALTER TABLE device_detected_attribute ADD COLUMN client_identifier TEXT");
        }
    };

    /**
     * The only table created after version 27. Because of IF NOT EXISTS, this step changes nothing
     * where scanned_files already exists.
     */
    static final Migration MIGRATION_28_29 = new VersionedMigration(28, 29) {
        @Override
        void applyChanges(SupportSQLiteDatabase database) {
            // new table for scanned_files
            database.execSQL("CREATE TABLE IF NOT EXISTS scanned_files" +
                " (`Id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `app_key` TEXT, " +
                "`app_id` TEXT)");
        }
    };
}
