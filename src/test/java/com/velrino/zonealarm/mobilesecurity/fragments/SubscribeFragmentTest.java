package com.velrino.zonealarm.mobilesecurity.fragments;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.installPlayStore;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.Model.License;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.megafon.antivzlom.R;
import stubs.licence.LicenceServer;

/** The screen that an expired subscription leads to. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void expiredSubscription() {
        // what the licence server left stored when the subscription ran out
        new License("monthly", 1, "mobilesecurity_renew_1m_1907", null, 2, "subscription", "expired", "EXPIRED", null, 2, null).save(app);
        assertEquals(3, LicenseManager.getInstance().getLicenseStatus());
    }

    @Test
    public void expiredSubscriptionLeadsToTheSubscriptionOffer() {
        installPlayStore();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.subscription_expired), ((TextView) activity.findViewById(R.id.subscriptionSubTitle)).getText().toString());

        click(activity.findViewById(R.id.subscribeButton));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.subscriptionDialogYearlyButton) != null);
        assertTrue(activity.getFragmentManager().findFragmentByTag("SettingsFragment").isResumed());
    }

    @Test
    public void onAPartnerNetworkItAsksForAnActivationCodeWhichIsRefused() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("25002");
        LicenceServer server = LicenceServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.activationCodeEditText)).setText("123456");
            click(activity.findViewById(R.id.submitActionCodeButton));
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
            assertEquals(String.format(activity.getString(R.string.wrong_code), 108),
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
            assertEquals(3, LicenseManager.getInstance().getLicenseStatus());
        } finally {
            server.stop();
        }
    }
}
