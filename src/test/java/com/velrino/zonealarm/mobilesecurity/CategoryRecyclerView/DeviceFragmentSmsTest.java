package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.row;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.scan;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallarix.core.components.jobs.scan.SmsScanJobTest;
import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.sms.SmsIntentService;
import com.velrino.zonealarm.mobilesecurity.sms.SmsManager;
import com.velrino.zonealarm.mobilesecurity.util.JobTestSupport;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.megafon.antivzlom.R;
import stubs.licence.LicenceServer;

/** The device screen lists the senders of phishing links that the SMS scan found, and opens their conversation. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentSmsTest {
    private static final String LINK = "http://parcel.example.com/track";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPhishingSenderOpensItsConversation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Robolectric.setupContentProvider(SmsScanJobTest.SmsProvider.class, "sms");
        LicenceServer server = JobTestSupport.startServerWithToken();
        try {
            server.putVerdict(LINK, "malicious");
            ContentValues sms = new ContentValues();
            sms.put("_id", 7);
            sms.put("thread_id", 3);
            sms.put("address", "+15550100");
            sms.put("date", System.currentTimeMillis() - 60000);
            sms.put("body", "Your parcel is waiting: " + LINK);
            sms.put("type", 1);
            app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
            // the first SMS scan, with the user in the app
            ServiceState.setForceForeground(true);
            Robolectric.buildIntentService(SmsIntentService.class, new Intent(app, SmsIntentService.class)
                    .setAction("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.action.SmsIntentService")
                    .putExtra(SmsManager.FIRST_SCAN_KEY, true).putExtra(SmsManager.SMS_SCAN_INTENT_TYPE_KEY, 2)).create().handleIntent();
            waitFor(() -> SmsManager.getInstance().hasCompletedFirstScan());
        } finally {
            server.stop();
            ServiceState.setForceForeground(false);
        }

        startSdkGateway();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        scan(activity);
        click(activity.findViewById(R.id.deviceCircle));
        waitFor(() -> row(activity, "Phishing links from 1 senders") != null);
        View phishing = row(activity, "Phishing links from 1 senders");
        click(phishing);
        RecyclerView senders = row(activity, "Phishing links from 1 senders").findViewById(R.id.subRowRV);
        // the row opens by an animation of its height; lay its list of senders out at its full size
        senders.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        senders.layout(0, 0, 320, 200);
        View sender = senders.getChildAt(0);
        assertEquals("From: +15550100", ((TextView) sender.findViewById(R.id.firstMessageSubRow)).getText().toString());
        assertEquals(LINK, ((TextView) sender.findViewById(R.id.secondMessageSubRow)).getText().toString());

        click(sender.findViewById(R.id.subRowLayout));
        Intent conversation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, conversation.getAction());
        assertEquals("sms", conversation.getData().getScheme());
        assertEquals("+15550100", conversation.getData().getSchemeSpecificPart());
    }
}
