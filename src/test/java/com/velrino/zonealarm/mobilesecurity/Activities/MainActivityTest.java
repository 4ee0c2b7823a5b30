package com.velrino.zonealarm.mobilesecurity.Activities;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.fragments.ClientIsDisabledFragment;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.megafon.antivzlom.R;
import stubs.licence.LicenceServer;

/** Screens that the main window opens: client disabled, recent events, the security report; activation links. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void unsupportedVersionShowsTheClientDisabledScreenWithItsUpdate() {
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE)
                .edit().putInt(PreferenceKeys.latestClientVersionKey, 2).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.mainFragmentContainer) instanceof ClientIsDisabledFragment);

        click(activity.findViewById(R.id.update_now));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=ru.megafon.antivzlom", store.getDataString());
    }

    @Test
    public void menuOpensTheEventsTimelineAndTheSecurityReport() {
        EventsDbHelper.getInstance().addHarmfulSite("http://harm.example");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(4);
        waitFor(() -> activity.findViewById(R.id.my_recycler_view) != null);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        String last = ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.titleTextView)).getText().toString();
        assertEquals("Harmful site blocked: http://harm.example", last);

        shadowOf(activity).clickMenuItem(3);
        waitFor(() -> activity.findViewById(R.id.webView) != null);
        WebView report = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(report).getLastLoadedUrl().startsWith("https://partner.example/app-report"));
        assertTrue(report.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void activationLinkIsRefusedByTheLicenceServer() throws Exception {
        LicenceServer server = LicenceServer.start();
        try {
            Intent link = new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class).putExtra("ACTIVATION_CODE", "CODE-42");
            ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, link).setup().get();
            TextView state = activity.findViewById(R.id.activationTextView);
            waitFor(() -> state.getText().toString().equals(activity.getString(R.string.activation_code_invalid)));
            assertNotNull(server.lastBody("/v1/activate"));

            click(activity.findViewById(R.id.activationButton));
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPermissionDeniedForGoodSilencesOnlyItsOwnSystemPrompt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.content.SharedPreferences prefs = activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        int[] denied = {android.content.pm.PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(3, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, denied);
        assertEquals(false, prefs.getBoolean(PreferenceKeys.storagePermissionShowAgainKey, true));
        assertEquals(true, prefs.getBoolean(PreferenceKeys.locationPermissionShowAgainKey, true));
        activity.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, denied);
        assertEquals(false, prefs.getBoolean(PreferenceKeys.locationPermissionShowAgainKey, true));
    }
}
