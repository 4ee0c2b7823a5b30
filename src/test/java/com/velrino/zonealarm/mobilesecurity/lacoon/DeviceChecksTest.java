package com.velrino.zonealarm.mobilesecurity.lacoon;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velrino.zonealarm.mobilesecurity.Events.SecurityEvent;
import com.velrino.zonealarm.mobilesecurity.lacoon.root.RootScanner;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.DeviceSettingsScanner;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.gateway.SdkGateway;

/** The root and device-settings checks through the app's SDK client: results kept and logged. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> log() {
        List<String> messages = new ArrayList<>();
        for (SecurityEvent event : EventsDbHelper.getInstance().getAllEvents()) {
            messages.add(event.getMessage());
        }
        return messages;
    }

    @Test
    public void rootAndDeviceSettingsScansKeepAndLogTheirResults() throws Exception {
        SdkGateway gateway = startSdkGateway();
        try {
            List<Integer> codes = new ArrayList<>();
            RootScanner.getInstance().startScan(codes::add);
            DeviceSettingsScanner.getInstance().scanDeviceSettings(codes::add);
            waitFor(() -> codes.size() == 2);
            assertEquals("[0, 0]", codes.toString());
            // a device without root, debugging or unknown sources: the root state is the baseline (not logged),
            // the settings are logged on each scan
            assertFalse(RootScanner.getInstance().isRooted());
            assertFalse(DeviceSettingsScanner.getInstance().isAdbEnabled());
            List<String> log = log();
            assertTrue(log.toString(), log.contains("USB debugging is off"));
            assertTrue(log.toString(), log.contains("Installing apps from unknown sources is blocked"));
            assertFalse(log.toString(), log.contains("Your device is not rooted"));

            // root found by an earlier scan: a clean scan clears it
            app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).edit()
                    .putBoolean(PreferenceKeys.rootStateKey, true).commit();
            RootScanner.getInstance().startScan(codes::add);
            waitFor(() -> codes.size() == 3);
            assertFalse(RootScanner.getInstance().isRooted());
        } finally {
            gateway.stop();
        }
    }
}
