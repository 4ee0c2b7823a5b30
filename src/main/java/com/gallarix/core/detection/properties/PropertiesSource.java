package com.gallarix.core.detection.properties;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.gallarix.core.shared.model.DeviceProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The device settings the SDK reports as device properties: USB debugging, developer options,
 * installs from unknown sources, screen lock, storage encryption and the security patch level.
 */
public class PropertiesSource {

    public List<DeviceProperty> getProperties(Context context, DevicePolicyManager devicePolicyManager) {
        List<DeviceProperty> properties = new ArrayList<>();
        properties.add(new DeviceProperty("AdbEnabled", globalSetting(context, Settings.Global.ADB_ENABLED) == 1, null));
        properties.add(new DeviceProperty("DeveloperMode",
                globalSetting(context, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) == 1, null));
        properties.add(new DeviceProperty("UnknownSources",
                Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1, null));
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        properties.add(new DeviceProperty("ScreenLock", keyguard != null && keyguard.isKeyguardSecure(), null));
        properties.add(new DeviceProperty("StorageEncrypted", devicePolicyManager != null
                && devicePolicyManager.getStorageEncryptionStatus() >= DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE, null));
        properties.add(new DeviceProperty("SecurityPatch", Build.VERSION.SECURITY_PATCH, null));
        return properties;
    }

    private static int globalSetting(Context context, String name) {
        return Settings.Global.getInt(context.getContentResolver(), name, 0);
    }
}
