package com.gallarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.service_manager.RootDetectionService;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.sdk.providers.GallarixInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.gateway.SdkGateway;

/** The host's hooks into the SDK: the start-up provider, accessibility events and the foreground service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkHooksTest {
    private final SdkGateway gateway = SdkGateway.start(SdkTestSupport.API_KEY);
    private final Context context = RuntimeEnvironment.getApplication();

    public SdkHooksTest() throws Exception {
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void theStartUpProviderSwitchesTheReceiversOff() {
        PackageManager packageManager = context.getPackageManager();
        ComponentName receiver = new ComponentName(context, ConnectivityChangeReceiver.class);
        packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);

        Robolectric.setupContentProvider(GallarixInitializer.class);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(receiver));
    }

    @Test
    public void theBluetoothCrashDialogIsRecordedAndJobsRunAsServicesInTheForeground() throws Exception {
        gateway.setConfiguration("{\"should_detect_blueborne_vulnerability\":true}");
        PackageInfo bluetooth = new PackageInfo();
        bluetooth.packageName = "com.android.bluetooth";
        bluetooth.applicationInfo = new ApplicationInfo();
        bluetooth.applicationInfo.packageName = bluetooth.packageName;
        bluetooth.applicationInfo.nonLocalizedLabel = "Bluetooth";
        shadowOf(context.getPackageManager()).installPackage(bluetooth);
        SBMClient client = SdkTestSupport.readyClient(gateway);

        AccessibilityEvent crash = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        crash.setClassName("com.android.server.am.AppErrorDialog");
        crash.getText().add(context.getString(
                context.getResources().getIdentifier("aerr_application", "string", "android"), "Bluetooth"));
        client.onAccessibilityEvent(crash);
        DeviceSettings settings = new DeviceSettings(context,
                context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE), new JsonConverter(), new NativeApi());
        assertTrue(settings.getLastBluetoothCrashDialogTimestamp() > 0);

        client.setForegroundServiceRunning(true);
        client.scan(results -> { }, -1, null, SBMDetectionType.DETECTION_ROOT);
        List<String> started = new ArrayList<>();
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(RootDetectionService.class.getName()));
    }
}
