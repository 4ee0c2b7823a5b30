package com.velrino.zonealarm.mobilesecurity.fragments;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.installPlayStore;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.megafon.antivzlom.R;
import stubs.licence.LicenceServer;

/** The settings screen's jobs: subscribe and restore through Play billing, activation codes, toggles. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private LicenceServer licenceServer;
    private PlayStoreBillingStandIn playStore;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        licenceServer = LicenceServer.start();
        playStore = installPlayStore();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        licenceServer.stop();
    }

    private SettingsFragment openSettings(boolean subscribe) {
        if (subscribe) {
            activity.startSubscription();
        } else {
            shadowOf(activity).clickMenuItem(1);
        }
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("SettingsFragment") != null);
        return (SettingsFragment) activity.getFragmentManager().findFragmentByTag("SettingsFragment");
    }

    private static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    @Test
    public void subscribingOpensThePlayPurchaseScreenWhichLeavesTheAppUnpaid() {
        openSettings(true);
        // once billing is connected the subscription choice comes up by itself
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.subscriptionDialogMonthlyButton) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.subscriptionDialogMonthlyButton));

        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, purchase.requestCode);
        assertEquals("mobilesecurity_renew_1m_1907", purchase.intent.getStringExtra("sku"));

        // the stand-in's purchase screen never pays: the user backs out
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        assertEquals(5, LicenseManager.getInstance().getLicenseStatus());
        assertFalse(licenceServer.paths().contains("/v1/signUpWithPurchaseToken"));
    }

    @Test
    public void restoreFindsNoPurchasesOnAnUnpaidAccount() {
        openSettings(false);
        click(activity.findViewById(R.id.restorePurchaseTextView));
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
                && message(ShadowAlertDialog.getLatestDialog()).equals(activity.getString(R.string.subscription_no_purchases_found)));
    }

    @Test
    public void restoredPurchaseIsRefusedByTheLicenceServer() {
        playStore.addPurchase("mobilesecurity_renew_1y_1907",
                "{\"orderId\":\"GPA.1\",\"packageName\":\"ru.megafon.antivzlom\",\"productId\":\"mobilesecurity_renew_1y_1907\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}",
                "signature-1");
        openSettings(false);
        click(activity.findViewById(R.id.restorePurchaseTextView));
        waitFor(() -> licenceServer.paths().contains("/v1/signUpWithPurchaseToken")
                && ShadowAlertDialog.getLatestDialog() != null
                && message(ShadowAlertDialog.getLatestDialog()).equals(activity.getString(R.string.subscription_no_purchases_found)));
        assertEquals(5, LicenseManager.getInstance().getLicenseStatus());
    }

    @Test
    public void activationCodesAreRefusedByTheLicenceServer() {
        openSettings(false);
        for (String code : new String[]{"ABC-123", "$$$$$KEY12"}) {
            click(activity.findViewById(R.id.enterActivationCode));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.activationCodeEditText)).setText(code);
            click(dialog.findViewById(R.id.submitActionCodeButton));
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != dialog
                    && message(ShadowAlertDialog.getLatestDialog()).equals(activity.getString(R.string.license_key_not_valid)));
        }
        assertTrue(licenceServer.paths().contains("/v1/activate"));
        assertTrue(licenceServer.paths().contains("/v1/checkLicenseKey"));
        assertFalse(activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).getBoolean(PreferenceKeys.tempLicenseStateKey, false));
    }

    @Test
    public void notificationSwitchIsStored() {
        openSettings(false);
        click(activity.findViewById(R.id.notificationLayout));
        assertFalse(activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).getBoolean(PreferenceKeys.notificationsEnabledKey, true));
        assertNotNull(activity.findViewById(android.support.design.R.id.snackbar_text));
    }
}
