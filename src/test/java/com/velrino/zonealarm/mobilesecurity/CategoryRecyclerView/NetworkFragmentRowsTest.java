package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.row;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.scan;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.model.ProtectionStatus;
import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.megafon.antivzlom.R;

/** The network screen's Wi-Fi rating and its Safe Browsing row, on an unlicensed install. */
@RunWith(RobolectricTestRunner.class)
public class NetworkFragmentRowsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void weakWifiIsRatedAndSafeBrowsingAsksForTheVpnButStaysOffWithoutALicence() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startSdkGateway();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        scan(activity);
        // the network check's result: no attack, a weak signal
        CheckResult.create(false, false, false, -50, app).save(app);

        click(activity.findViewById(R.id.networkCircle));
        waitFor(() -> row(activity, "Wi-Fi rating") != null);
        RatingBar stars = activity.findViewById(R.id.rating_bar);
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertEquals(2f, stars.getRating(), 0f);
        View rating = row(activity, "Wi-Fi rating");
        assertEquals(String.format(activity.getString(R.string.wifi_threat_analysis_message), 2),
                ((TextView) rating.findViewById(R.id.securityAnalysisMessage)).getText().toString());

        // Safe Browsing needs the VPN consent first
        View safeBrowsing = row(activity, "Safe Browsing");
        click(safeBrowsing);
        click(safeBrowsing.findViewById(R.id.button));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UrlFilteringManager.VPN_INTENT_CODE, consent.requestCode);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertTrue(UrlFilteringManager.getInstance().isUrlFilteringStatusOn());
        assertNotEquals(ProtectionStatus.FilterState.Filtering, UrlReputationSdk.getStatus().getState());
    }
}
