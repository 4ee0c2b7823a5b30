package com.gallarix.core.components.jobs.handlers.properties;

import com.gallarix.core.components.jobs.device.DevicePropertiesJobHandler;
import com.gallarix.core.retry_msg.DeviceMsgManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new DevicePropertiesJobHandler.
 */
public final class DevicePropertiesJobHandlerFactory implements Factory<DevicePropertiesJobHandler> {
    private final Provider<DeviceMsgManager> deviceMsgManagerProvider;

    public DevicePropertiesJobHandlerFactory(Provider<DeviceMsgManager> deviceMsgManagerProvider) {
        this.deviceMsgManagerProvider = deviceMsgManagerProvider;
    }

    @Override
    public DevicePropertiesJobHandler get() {
        return new DevicePropertiesJobHandler(deviceMsgManagerProvider.get());
    }

    public static DevicePropertiesJobHandlerFactory create(Provider<DeviceMsgManager> deviceMsgManagerProvider) {
        return new DevicePropertiesJobHandlerFactory(deviceMsgManagerProvider);
    }
}
