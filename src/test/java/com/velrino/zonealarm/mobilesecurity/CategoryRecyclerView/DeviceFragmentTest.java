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

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;

import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sms.SmsPermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.megafon.antivzlom.R;

/** The device screen after a scan: its rows and their actions. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    @Test
    public void rowsLeadToTheSettingsThatMendThem() throws Exception {
        startSdkGateway();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        scan(activity);
        // what the scans keep when the SDK reports root and ADB_ENABLED, and the server a newer version
        activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).edit()
                .putBoolean(PreferenceKeys.rootStateKey, true).putBoolean(PreferenceKeys.usbDebuggingStateKey, true)
                .putFloat(PreferenceKeys.versionNameKey, 99f).commit();
        click(activity.findViewById(R.id.deviceCircle));
        waitFor(() -> row(activity, "USB debugging is on") != null);

        View root = row(activity, "Your device is rooted");
        click(root);
        click(root.findViewById(R.id.button));
        assertEquals(activity.getString(R.string.reset_android_link), shadowOf(activity).getNextStartedActivity().getDataString());
        click(root);
        View version = row(activity, "A newer version of the app is available");
        click(version);
        click(version.findViewById(R.id.button));
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        click(version);

        View usb = row(activity, "USB debugging is on");
        click(usb);

        // no settings screen for developer options on this device: the app says so
        click(usb.findViewById(R.id.button));
        AlertDialog cant = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unable_to_disable_usb_debugging_title), shadowOf(cant).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        cant.dismiss();

        Intent developer = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "DevelopmentSettings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(developer, settings);
        click(usb.findViewById(R.id.button));
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.please_disable_usb_debug), ShadowToast.getTextOfLatestToast());

        // muted, the threat no longer counts; unmuted again, it does
        android.content.SharedPreferences mutes = activity.getSharedPreferences(PreferenceKeys.MuteKeys.muteSharedPreferencesKey, Context.MODE_PRIVATE);
        click(usb.findViewById(R.id.muteOnClick));
        assertTrue(mutes.getBoolean(PreferenceKeys.MuteKeys.usbDebuggingMuteKey, false));
        assertEquals(activity.getString(R.string.unmute), ((android.widget.TextView) usb.findViewById(R.id.muteTextView)).getText().toString());
        click(usb.findViewById(R.id.muteOnClick));
        assertFalse(mutes.getBoolean(PreferenceKeys.MuteKeys.usbDebuggingMuteKey, true));
        click(usb);

        // SMS scanning needs the permission: the system is asked first
        View sms = row(activity, activity.getString(R.string.sms_permission_off));
        click(sms);
        click(sms.findViewById(R.id.button));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(SmsPermissionHelper.getPermissionRequestId(activity), asked.requestCode);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.RECEIVE_SMS));
        // denied for good: the system would not ask again, so the app shows its own prompt, which leads to the app's settings
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE)
                .getBoolean(SmsPermissionHelper.showAgainKey, true));
        click(sms.findViewById(R.id.button));
        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sms_permission_msg), ((android.widget.TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent appSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + activity.getPackageName(), appSettings.getDataString());
    }
}
