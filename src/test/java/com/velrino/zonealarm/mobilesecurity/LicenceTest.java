package com.velrino.zonealarm.mobilesecurity;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.velrino.zonealarm.mobilesecurity.Model.License;
import com.velrino.zonealarm.mobilesecurity.activation.ActivationManager;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback2;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.velrino.zonealarm.mobilesecurity.util.AppStartManager;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stubs.licence.LicenceServer;

/** Licence and trial state, and the activations that the licence stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);

    /** What an activation call answered: "ok" or its error code. */
    private static final class Outcome implements ActivationCallback2 {
        final AtomicReference<String> result = new AtomicReference<>();

        public void onSuccess() {
            result.set("ok");
        }

        public void onError(int errorCode) {
            result.set(String.valueOf(errorCode));
        }

        String await() {
            waitFor(() -> result.get() != null);
            return result.get();
        }
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("ZA").stream().anyMatch(item -> item.msg.equals(message));
    }

    /** A licence as the server describes one that has lapsed. */
    private void storeExpiredLicence() {
        new License("Premium", 1L, "mobilesecurity_renew_1y_1907", Collections.singleton("av"), 2L, "subscription",
                "expired", "EXPIRED", "renew", 3L, "key").save(app);
    }

    @Test
    public void thisVendorBuildOffersNoTrialNorCarrierActivationOnAnyCarrier() {
        // vendor "megafon" is flag 64: a mask matches when it holds the vendor's bit
        assertTrue(ZaApplication.hasFlag(64) && ZaApplication.hasFlag(64 | 2));
        assertFalse(ZaApplication.hasFlag(1) || ZaApplication.hasFlag(2) || ZaApplication.hasFlag(4));

        for (String carrier : new String[]{"52001", "52501"}) {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(carrier);
            prefs.edit().remove(PreferenceKeys.specificCarrierKey).commit();
            LicenseManager.initialize(app);
            LicenseManager licence = LicenseManager.getInstance();
            assertEquals(carrier, prefs.getString(PreferenceKeys.specificCarrierKey, null));
            assertFalse(licence.isTrialCarrier() || licence.isPremiumCarrier() || licence.isTrialAvailable());
            assertEquals(5, licence.getLicenseStatus());
            assertFalse(licence.isActive());
        }
        // a lapsed licence is "not valid": inactive all the same
        storeExpiredLicence();
        assertEquals(3, LicenseManager.getInstance().getLicenseStatus());
        assertFalse(LicenseManager.getInstance().isActive());
    }

    @Test
    public void laterStartAsksForActivationAndTheLicenceServerRefusesIt() throws Exception {
        LicenceServer server = LicenceServer.start();
        try {
            // a code that came with the install, and the tutorial done: this start asks for activation
            prefs.edit().putString(PreferenceKeys.activationCodeFromInstallKey, "CODE-7")
                    .putBoolean(PreferenceKeys.shouldShowTutorialKey, false).commit();
            AppStartManager.getInstance().startModules(true);
            waitFor(() -> logged("AppStartManager - activation refused: 111") && !prefs.contains(PreferenceKeys.activationCodeFromInstallKey));
            assertTrue(server.lastBody("/v1/activate").contains("\"activationCode\":\"CODE-7\""));
            // no carrier in this build: the temporary licence is asked for with an empty key
            assertEquals("{\"licenseKey\":\"\"}", server.lastBody("/v1/checkLicenseKey"));
            assertFalse(prefs.getBoolean(PreferenceKeys.tempLicenseStateKey, false));
            assertEquals(5, LicenseManager.getInstance().getLicenseStatus());
            assertFalse(logged("AppStartManager - licence active, starting protection"));

            // the server decides the licence: its refusal removes a stored one
            storeExpiredLicence();
            Outcome update = new Outcome();
            ActivationManager.getInstance().updateLicense(update, true);
            assertEquals("3", update.await());
            assertNull(License.load(app));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutTheServerNothingIsGrantedAndNothingCleared() {
        storeExpiredLicence();
        Outcome update = new Outcome();
        ActivationManager.getInstance().updateLicense(update, true);
        assertEquals("0", update.await());
        assertEquals(3, LicenseManager.getInstance().getLicenseStatus());

        AtomicReference<Boolean[]> checked = new AtomicReference<>();
        ServerApi.getInstance().checkLicenseKey("KEY-1", valid -> checked.set(new Boolean[]{valid}));
        waitFor(() -> checked.get() != null);
        assertNull(checked.get()[0]);
        Outcome temp = new Outcome();
        VendorTokenRegistrar.getInstance().activateCode("KEY-1", temp);
        assertEquals("111", temp.await());
        assertFalse(prefs.getBoolean(PreferenceKeys.tempLicenseStateKey, false));
    }
}
