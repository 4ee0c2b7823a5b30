package com.gallarix.core.app_manager;

import com.gallarix.core.common.preferences.DeviceSettings;

/**
 * The registry of the app's settings that the component hands the configuration-change and
 * policy-change push handlers; the handlers they build don't read it.
 */
public class AppRegistry {
    private final DeviceSettings settings;

    public AppRegistry(DeviceSettings settings) {
        this.settings = settings;
    }
}
