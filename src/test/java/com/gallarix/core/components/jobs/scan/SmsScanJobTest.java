package com.gallarix.core.components.jobs.scan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DEVICE_DETECTED_ATTRIBUTE_JOB as DevicePropertiesScheduler starts it, and the SMS phishing scan it
 * asks for (SMS_SCAN, SMS_JOB): the inbox's recent messages (rows of the SMS provider) are read,
 * kept with their links as SMS_PHISHING attributes (SMS_LIST) and reported to the gateway
 * (DEVICE_DETECTED_ATTRIBUTES).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class SmsScanJobTest {
    private final SdkProcess process = new SdkProcess();

    public SmsScanJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void theInboxMessagesWithLinksAreReported() throws Exception {
        shadowOf((Application) process.context).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        ContentValues sms = new ContentValues();
        sms.put("_id", 7);
        sms.put("thread_id", 3);
        sms.put("address", "+15550100");
        sms.put("date", System.currentTimeMillis() - 60000);
        sms.put("body", "Your parcel is waiting: http://parcel.example.com/track now");
        sms.put("type", 1);
        process.context.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        process.ready();

        process.jobs().startJob("DEVICE_DETECTED_ATTRIBUTE_JOB", 0, DeviceDetectedAttributesJobHandler.Companion
                .createInputData(false), null, false);

        String attributes = process.request("/insert_device_detected_attributes", "SMS_PHISHING_3_7").bodyText();
        assertTrue(attributes, attributes.contains("\"INSERTED\""));

        // the message deleted from the inbox: the next run reports its attribute as deleted
        process.context.getContentResolver().delete(Uri.parse("content://sms/inbox"), "_id = 7", null);
        process.jobs().startJob("DEVICE_DETECTED_ATTRIBUTE_JOB", 0, DeviceDetectedAttributesJobHandler.Companion
                .createInputData(false), null, false);
        String deleted = process.request("/insert_device_detected_attributes", "\"DELETED\"").bodyText();
        assertTrue(deleted, deleted.contains("SMS_PHISHING_3_7"));
    }

    /** The device's SMS store: the inbox as a table. */
    public static final class SmsProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
                    + " body TEXT, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("sms", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("sms", values, selection, args);
        }
    }
}
