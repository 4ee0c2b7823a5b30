package com.velrino.zonealarm.mobilesecurity.sms;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.gallarix.core.components.jobs.scan.SmsScanJobTest;
import com.velrino.zonealarm.mobilesecurity.Activities.AlertActivity;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.util.JobTestSupport;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.licence.LicenceServer;

/** SMS phishing: new inbox messages are read, their links checked at the URL-check server and stored with its verdict. */
@RunWith(RobolectricTestRunner.class)
public class SmishingTest {
    // the app's SMS store outlives a test (its singletons keep the first one's database): each test has its own links
    private static final String LINK = "http://parcel.example.com/track";
    private static final String LINK2 = "http://bank-login.example.net/verify";
    private static final String LINK3 = "http://prize.example.org/claim";
    private final Application app = RuntimeEnvironment.getApplication();
    private LicenceServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Robolectric.setupContentProvider(SmsScanJobTest.SmsProvider.class, "sms");
        server = JobTestSupport.startServerWithToken();
        server.putVerdict(LINK, "malicious");
        server.putVerdict(LINK2, "malicious");
    }

    @After
    public void tearDown() {
        server.stop();
        ServiceState.setForceForeground(false);
        AlertActivity.setPendingType(0); // the popup, had it been shown, was closed
    }

    private void receiveSms(int id, String body) {
        ContentValues sms = new ContentValues();
        sms.put("_id", id);
        sms.put("thread_id", 3);
        sms.put("address", "+15550100");
        sms.put("date", System.currentTimeMillis() - 60000 + id);
        sms.put("body", body);
        sms.put("type", 1);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
    }

    private static SmsRecord stored(String link) {
        for (SmsRecord record : SmsDbHelper.getInstance().loadLinks()) {
            if (record.getId().equals(link)) return record;
        }
        return null;
    }

    private static void handle(Intent intent) {
        Robolectric.buildIntentService(SmsIntentService.class, intent).create().handleIntent();
    }

    private static Intent scanIntent(boolean first, int type) {
        return new Intent(RuntimeEnvironment.getApplication(), SmsIntentService.class)
                .setAction("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.action.SmsIntentService")
                .putExtra(SmsManager.FIRST_SCAN_KEY, first).putExtra(SmsManager.SMS_SCAN_INTENT_TYPE_KEY, type);
    }

    @Test
    public void aNewSmsWithAPhishingLinkIsCheckedByTheServerAndStored() {
        ServiceState.setForceForeground(true);
        // the observer service, as SmsManager.startServices starts it
        Robolectric.buildService(SmsStickyObserverHolder.class,
                new Intent(app, SmsStickyObserverHolder.class).putExtra(SmsManager.START_OBSERVER_INTENT_KEY, true))
                .create().startCommand(0, 1);
        Uri conversations = Uri.parse("content://mms-sms/conversations");
        waitFor(() -> !shadowOf(app.getContentResolver()).getContentObservers(conversations).isEmpty());

        receiveSms(7, "Your parcel is waiting: " + LINK + " now");
        app.getContentResolver().notifyChange(conversations, null);
        Intent scan = JobTestSupport.startedService(SmsIntentService.class);
        assertEquals(2, scan.getIntExtra(SmsManager.SMS_SCAN_INTENT_TYPE_KEY, 0));

        handle(scan);
        waitFor(() -> stored(LINK) != null && stored(LINK).getType() == 1);
        assertTrue(server.lastBody("/v1/checkUrls").contains(LINK));
        assertTrue(SmsManager.getInstance().hasCompletedFirstScan());
        // the user is in the app: no popup
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void inTheBackgroundAMaliciousLinkAlertsOnceAndIsNotCheckedAgainForTwoHours() {
        receiveSms(17, "Your account is locked, log in at " + LINK2);
        receiveSms(18, "See you at noon");
        handle(scanIntent(false, 3));
        waitFor(() -> stored(LINK2) != null && stored(LINK2).getType() == 1);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(LINK2, alert.getStringExtra("link_text"));
        assertEquals(1, SmsDbHelper.getInstance().readMessagesWithLinks().size());

        // the scheduled scan of all links: this one was checked just now
        handle(scanIntent(false, 1));
        assertEquals(1, java.util.Collections.frequency(server.paths(), "/v1/checkUrls"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void linksTheServerCouldNotCheckAreCheckedOnTheNextScan() throws Exception {
        server.stop();
        System.setProperty(LicenceServer.URL_CHECK_URL_SETTING, server.baseUrl());
        receiveSms(27, "You won! Claim it at " + LINK3);
        handle(scanIntent(false, 3));
        waitFor(() -> stored(LINK3) != null);
        assertEquals(-1, stored(LINK3).getType());

        server = JobTestSupport.startServerWithToken();
        handle(scanIntent(false, 1));
        waitFor(() -> stored(LINK3).getType() == 0);
    }

    @Test
    public void withSmishingProtectionOffOnlyTheUsersOwnScanStarts() throws Exception {
        ServiceState.setForceForeground(true);
        SmsManager sms = SmsManager.getInstance();
        // the user turns protection off (by default "only when I ask")
        sms.getBackgroundListener().onForeground(app);
        try {
            assertFalse(sms.performScan(1));
            assertFalse(sms.performScan(2));
            assertTrue(sms.performScan(4));
            assertEquals(4, JobTestSupport.startedService(SmsIntentService.class).getIntExtra(SmsManager.SMS_SCAN_INTENT_TYPE_KEY, 0));
            // without the SMS permission a scan that the settings allow is an error
            shadowOf(app).denyPermissions(Manifest.permission.RECEIVE_SMS);
            sms.performScan(4);
            org.junit.Assert.fail();
        } catch (Exception expected) {
            assertEquals("Doesn't have permission to scan sms", expected.getMessage());
        } finally {
            shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
            sms.getBackgroundListener().onBackground(app);
        }
    }

    @Test
    public void startingTheServicesStartsTheObserverAndTheDailyAlarmStartsAScheduledScan() {
        ServiceState.setForceForeground(true);
        SmsManager.getInstance().startServices();
        assertTrue(JobTestSupport.startedService(SmsStickyObserverHolder.class).getBooleanExtra(SmsManager.START_OBSERVER_INTENT_KEY, false));

        // the daily alarm (type 3, as ScanScheduler arms it) reaches the app's alarm receiver
        new BackgroundScanAlarmManager.AlarmReceiver().onReceive(app, new Intent(app, BackgroundScanAlarmManager.AlarmReceiver.class)
                .putExtra("com.velrino.zonealarm.mobilesecurity.services.ALARM_TYPE", 3));
        assertEquals(1, JobTestSupport.startedService(SmsIntentService.class).getIntExtra(SmsManager.SMS_SCAN_INTENT_TYPE_KEY, 0));
    }
}
