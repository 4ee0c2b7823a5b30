package com.gallarix.core.components.clearjob;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * DATA_CLEAR_JOB, which the SDK's start schedules daily: a day later the app changes and the ARP
 * records past their lifetime are gone, a fresh ARP record stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class DataClearJobTest {
    private final SdkProcess process = new SdkProcess();

    public DataClearJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void aDayLaterTheOldLocalDataIsCleared() throws Exception {
        process.ready();
        SQLiteDatabase db = process.database();
        db.execSQL("INSERT INTO app_change (package_name, version, count, timestamp) VALUES ('com.example.app', '1', 1, 0)");
        db.execSQL("INSERT INTO arp_records (ssid, bssid, gw_ip, gw_mac, last_update) VALUES ('old', 'b', 'g', 'm', 0)");
        long tomorrow = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
        db.execSQL("INSERT INTO arp_records (ssid, bssid, gw_ip, gw_mac, last_update) VALUES ('new', 'b', 'g', 'm', " + tomorrow + ")");

        ShadowLooper.idleMainLooper(25, TimeUnit.HOURS);

        SdkProcess.await(() -> DatabaseUtils.queryNumEntries(db, "app_change", "package_name = 'com.example.app'") == 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "arp_records", "ssid = 'old'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "arp_records", "ssid = 'new'"));
    }
}
