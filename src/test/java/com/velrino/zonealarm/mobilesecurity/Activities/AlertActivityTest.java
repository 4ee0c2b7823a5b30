package com.velrino.zonealarm.mobilesecurity.Activities;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.util.MaliciousAppPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import ru.megafon.antivzlom.R;

/** Threat popups: one at a time; their details open the main screen; closing one lets the next come. */
@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static DialogFragment alert(AlertActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
    }

    @Test
    public void maliciousAppPopupLeadsToTheMainScreen() {
        AppScanResult malware = AppScanResult.createLocal("com.example.evil", "/data/app/evil.apk", Collections.singletonList("TROJAN"));
        MaliciousAppPopup.showAlertActivity(malware, app);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(2, AlertActivity.getPendingType());

        // while it is pending, no second popup starts
        MaliciousAppPopup.showAlertActivity(malware, app);
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class, popup).setup();
        DialogFragment dialog = alert(controller.get());
        assertEquals("com.example.evil is a malicious app. Uninstall it now.",
                ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());

        click(dialog.getDialog().findViewById(R.id.alertActionButton));
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(AlertActivity.hasPendingType());
    }

    @Test
    public void phishingLinkAlertClosesAndClearsThePendingType() {
        AlertActivity.setPendingType(3);
        Intent intent = new Intent(app, AlertActivity.class).putExtra("link_text", "http://phish.example/login");
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class, intent).setup();
        DialogFragment dialog = alert(controller.get());
        assertEquals(app.getString(R.string.malicious_sms_alert_message),
                ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());

        click(dialog.getDialog().findViewById(R.id.alertCloseButton));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(AlertActivity.hasPendingType());
    }

    @Test
    public void unsafeNetworkAlertStaysOnRotationAndItsCloseClearsThePendingType() {
        AlertActivity.setPendingType(1);
        Intent intent = new Intent(app, AlertActivity.class).putExtra("network_name", "CafeWifi");
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class, intent).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.network_notification_threat_text, "CafeWifi"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(AlertActivity.hasPendingType());
    }

    @Test
    public void maliciousDownloadGetsTheFileAlert() {
        AppScanResult file = AppScanResult.createFromServer("/sdcard/Download/game.apk", "/sdcard/Download/game.apk", Collections.singletonList("TROJAN"), 1, 0);
        Intent intent = new Intent(app, ObserverDialogActivity.class).putExtra("file_model", file);
        ActivityController<ObserverDialogActivity> controller = Robolectric.buildActivity(ObserverDialogActivity.class, intent).setup();
        assertEquals(2, AlertActivity.getPendingType());
        DialogFragment dialog = alert(controller.get());
        assertEquals("The file game.apk is malicious. Delete it now.",
                ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
        click(dialog.getDialog().findViewById(R.id.alertCloseButton));
        controller.pause().stop().destroy();
        assertFalse(AlertActivity.hasPendingType());
    }
}
