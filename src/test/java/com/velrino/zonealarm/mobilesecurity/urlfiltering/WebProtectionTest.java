package com.velrino.zonealarm.mobilesecurity.urlfiltering;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.velrino.zonealarm.mobilesecurity.Events.SecurityEvent;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import ru.megafon.antivzlom.R;

/** Web protection (ONP over the URL-reputation SDK's VPN): its start-up, the licence check when the SDK reports a start, the VPN consent. */
@RunWith(RobolectricTestRunner.class)
public class WebProtectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startUpInitialisesTheSdkAndAStartWithoutLicenceIsStoppedAtOnce() {
        UrlFilteringManager manager = UrlFilteringManager.getInstance();
        // ZaApplication's start-up has asked the SDK to initialise; its VPN service isn't reachable here
        waitFor(manager::hasInitFinished);
        assertFalse(manager.doesDeviceCompatible());

        // the SDK reports a started filter: without a licence it is stopped, and the app's listener isn't told
        AtomicBoolean told = new AtomicBoolean();
        manager.setListenerToSuccessfulStarted(() -> told.set(true));
        app.getSystemService(android.app.NotificationManager.class).notify(11,
                new android.app.Notification.Builder(app, "security").setSmallIcon(R.mipmap.icon).build());
        manager.onpStarted(true);
        assertFalse(told.get());
        assertEquals(0, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
    }

    @Test
    public void withVpnConsentItsSettingsAreOfferedOrTheInspectionReconnected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        UrlFilteringManager manager = UrlFilteringManager.getInstance();

        // consent held, inspection connected: the user is offered the VPN settings to turn it off
        ShadowVpnService.setPrepareResult(null);
        manager.handleVPNPermissionAction(activity, null);
        clickPositive();
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // inspection stopped by another VPN: reconnecting turns the switch back on
        manager.setUrlFilteringSwitchStatus(false);
        manager.inspectionStopped();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isVpnInspectionConnected());
        manager.handleVPNPermissionAction(activity, null);
        clickPositive();
        assertTrue(manager.isUrlFilteringStatusOn());
        assertTrue(manager.isVpnInspectionConnected());
    }

    @Test
    public void aSingleLabelHostIsLoggedAndLaterEventsStillAre() {
        UrlFilteringManager manager = UrlFilteringManager.getInstance();
        manager.securityEvent("intranet", 1L);
        waitFor(() -> sites().contains("intranet"));
        manager.securityEvent("www.example.com", 2L);
        waitFor(() -> sites().contains("example.com"));
    }

    private static String sites() {
        return EventsDbHelper.getInstance().getAllEvents().stream().map(SecurityEvent::getMessage).collect(Collectors.toList()).toString();
    }

    private static void clickPositive() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
