package com.gallarix.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.gallarix.core.common.features.FeatureFlagsImpl;
import com.gallarix.core.common.utils.crash.TrackerUtils;
import com.gallarix.core.model.DeviceDetectedAttributeModel;
import com.gallarix.core.model.EventMsg;
import com.gallarix.core.model.MalwareModel;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.model.ScannedFilesModel;
import com.gallarix.core.retry_msg.types.RetryMsgType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The SDK's Room database (Lacoon.db) through DatabaseHolder, as the component builds it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHolderTest {

    private final DatabaseHolder db = new DatabaseHolder(RuntimeEnvironment.getApplication(),
            TrackerUtils::new, FeatureFlagsImpl::new);

    @Test
    public void daosStoreAndReadTheirRows() {
        RetryMsg msg = new RetryMsg("https://gw/a", RetryMsgType.PROPERTIES_LIST.name(), "Post", "{}", "h:v", 2, 99L, 5);
        db.getRetryMsgDao().save(msg);
        assertEquals(1, db.getRetryMsgDao().count());
        RetryMsg stored = db.getRetryMsgDao().getAll().get(0);
        assertEquals("https://gw/a", stored.targetUrl);
        assertEquals(Integer.valueOf(5), stored.getPriority());
        db.getRetryMsgDao().delete(stored);
        assertEquals(0, db.getRetryMsgDao().count());

        db.getEventMsgDao().insert(new EventMsg("FAST_ANALYSIS", "low", 1, 20L, 0));
        db.getEventMsgDao().insert(new EventMsg("FAST_ANALYSIS", "high", 1, 10L, 3));
        assertEquals("high", db.getEventMsgDao().getAll().get(0).data);
        assertEquals(2, db.getEventMsgDao().count());
    }

    @Test
    public void malwareListMarksAndRemovesByCategory() {
        MalwareModel app = new MalwareModel();
        app.threatId = "sha1";
        app.threatType = "APPLICATION";
        app.packageName = "com.bad";
        app.threatFactors = Arrays.asList("TF1", "TF2");
        assertTrue(db.getMalwareDao().insertIfAbsent(app));
        assertFalse(db.getMalwareDao().insertIfAbsent(app));

        assertTrue(db.getMalwareDao().markRemoved("com.bad"));
        MalwareModel read = db.getMalwareDao().getByThreatId("sha1");
        assertTrue(read.isRemoved());
        assertEquals(Arrays.asList("TF1", "TF2"), read.threatFactors);
        assertEquals(1, db.getMalwareDao().getByCategoryAndRemoved("APPLICATION", true).size());

        db.getMalwareDao().removeByCategoryAndValues("APPLICATION", new String[]{"sha1"});
        assertNull(db.getMalwareDao().getByThreatId("sha1"));
    }

    @Test
    public void aVersion27DatabaseIsMigratedToTheCurrentSchema() {
        db.getScannedFilesDao().getByAppKey("opens the database");
        SQLiteDatabase old = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("Lacoon.db")
                .getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("DROP TABLE scanned_files");
        old.execSQL("ALTER TABLE device_detected_attribute DROP COLUMN client_identifier");
        old.setVersion(27);
        old.close();

        DatabaseHolder migrated = new DatabaseHolder(RuntimeEnvironment.getApplication(), TrackerUtils::new,
                FeatureFlagsImpl::new);
        migrated.getScannedFilesDao().insert(new ScannedFilesModel("key-1", "sha-1"));
        assertEquals("sha-1", migrated.getScannedFilesDao().getByAppKey("key-1").appId);
        DeviceDetectedAttributeModel attribute = new DeviceDetectedAttributeModel();
        attribute.mType = "SMS_PHISHING";
        attribute.mState = "INSERTED";
        attribute.mClientIdentifier = "client-1";
        migrated.getDeviceDetectedAttributeDao().insert(attribute);
        assertEquals("client-1", migrated.getDeviceDetectedAttributeDao().getByTypeAndName("SMS_PHISHING", "INSERTED")
                .get(0).mClientIdentifier);
    }
}
