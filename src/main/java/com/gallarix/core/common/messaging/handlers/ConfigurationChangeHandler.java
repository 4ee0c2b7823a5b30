package com.gallarix.core.common.messaging.handlers;

import com.gallarix.core.common.messaging.MessageHandler;
import com.gallarix.core.configuration.DeviceConfigurationManager;

/** CONFIGURATION_CHANGE: the device configuration changed on the server; it is fetched now. */
public class ConfigurationChangeHandler implements MessageHandler {
    private final DeviceConfigurationManager deviceConfigurationManager;

    public ConfigurationChangeHandler(DeviceConfigurationManager deviceConfigurationManager) {
        this.deviceConfigurationManager = deviceConfigurationManager;
    }

    @Override
    public void init(String input) {
    }

    @Override
    public void handle() {
        deviceConfigurationManager.runDeviceConfigurationNow();
    }
}
