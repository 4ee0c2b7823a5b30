package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.row;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.scan;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import ru.megafon.antivzlom.R;

/** The network screen: leaving a Wi-Fi network on which an attack was found (forgotten, or Wi-Fi switched off). */
@RunWith(RobolectricTestRunner.class)
public class NetworkFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void disconnectingFromAnAttackedNetworkForgetsIt() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"CafeNet\"";
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setNetworkId(wifi.addNetwork(cafe));
        shadowOf(connected).setSSID("CafeNet");
        shadowOf(wifi).setConnectionInfo(connected);
        startSdkGateway();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        scan(activity);
        // the network check's result: a certificate-pinning attack on this network
        CheckResult.create(true, false, false, 50, app).save(app);

        click(activity.findViewById(R.id.networkCircle));
        waitFor(() -> row(activity, "Certificate pinning") != null);
        View pinning = row(activity, "Certificate pinning");
        click(pinning);
        assertEquals("Disconnect", ((android.widget.Button) pinning.findViewById(R.id.button)).getText().toString());
        click(pinning.findViewById(R.id.button));

        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertNull(CheckResult.getLast(app));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a network the device can't forget (not among its saved ones): Wi-Fi is switched off instead
        WifiInfo unsaved = ShadowWifiInfo.newInstance();
        shadowOf(unsaved).setNetworkId(7);
        shadowOf(unsaved).setSSID("HotelNet");
        shadowOf(wifi).setConnectionInfo(unsaved);
        CheckResult.create(true, false, false, 50, app).save(app);
        click(activity.findViewById(R.id.networkCircle));
        waitFor(() -> row(activity, "Certificate pinning") != null);
        View attacked = row(activity, "Certificate pinning");
        click(attacked);
        click(attacked.findViewById(R.id.button));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(activity.getString(R.string.wifi_is_turned_off), ShadowToast.getTextOfLatestToast());
    }
}
