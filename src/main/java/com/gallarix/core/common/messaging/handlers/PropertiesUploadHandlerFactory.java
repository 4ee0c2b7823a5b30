package com.gallarix.core.common.messaging.handlers;

import android.content.Context;

import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new PropertiesUploadHandler (push type PROPERTIES_UPLOAD).
 */
public final class PropertiesUploadHandlerFactory implements Factory<PropertiesUploadHandler> {
    private final HandlerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<DevicePropertiesScheduler> devicePropertiesSchedulerProvider;

    public PropertiesUploadHandlerFactory(HandlerModule module,
                                          Provider<Context> contextProvider,
                                          Provider<Utils> utilsProvider,
                                          Provider<DevicePropertiesScheduler> devicePropertiesSchedulerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.utilsProvider = utilsProvider;
        this.devicePropertiesSchedulerProvider = devicePropertiesSchedulerProvider;
    }

    @Override
    public PropertiesUploadHandler get() {
        return new PropertiesUploadHandler(devicePropertiesSchedulerProvider.get());
    }

    public static PropertiesUploadHandlerFactory create(HandlerModule module,
                                                        Provider<Context> contextProvider,
                                                        Provider<Utils> utilsProvider,
                                                        Provider<DevicePropertiesScheduler> devicePropertiesSchedulerProvider) {
        return new PropertiesUploadHandlerFactory(module, contextProvider, utilsProvider,
                devicePropertiesSchedulerProvider);
    }
}
