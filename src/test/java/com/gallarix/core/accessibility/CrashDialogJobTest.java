package com.gallarix.core.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.accessibility.AccessibilityEvent;

import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The BlueBorne crash-dialog detection, fed by the host's accessibility events through the SDK: the
 * system's "Bluetooth has stopped" dialog is recorded, an unrelated window is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class CrashDialogJobTest {
    private final SdkProcess process = new SdkProcess();

    public CrashDialogJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void theBluetoothCrashDialogIsRecorded() throws Exception {
        process.gateway.setConfiguration("{\"should_detect_blueborne_vulnerability\":true}");
        PackageInfo bluetooth = new PackageInfo();
        bluetooth.packageName = "com.android.bluetooth";
        bluetooth.applicationInfo = new ApplicationInfo();
        bluetooth.applicationInfo.packageName = bluetooth.packageName;
        bluetooth.applicationInfo.nonLocalizedLabel = "Bluetooth";
        shadowOf(process.context.getPackageManager()).installPackage(bluetooth);
        process.ready();
        int format = process.context.getResources().getIdentifier("aerr_application", "string", "android");

        process.client.onAccessibilityEvent(dialog("com.android.settings.Settings", process.context.getString(format, "Bluetooth")));
        assertEquals(0, crashSeenAt());
        process.client.onAccessibilityEvent(dialog("com.android.server.am.AppErrorDialog", process.context.getString(format, "Bluetooth")));

        assertTrue(crashSeenAt() > 0);
    }

    private static AccessibilityEvent dialog(String className, String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(className);
        event.getText().add(text);
        return event;
    }

    private long crashSeenAt() {
        return process.context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE)
                .getLong("last_bluetooth_crash_dialog_timestamp", 0);
    }
}
