package com.gallarix.core.common.push.handlers;

import android.content.Context;

import com.gallarix.core.app_manager.AppRegistry;
import com.gallarix.core.common.messaging.handlers.ConfigurationChangeHandler;
import com.gallarix.core.common.messaging.handlers.HandlerModule;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.DeviceConfigurationManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ConfigurationChangeHandler (push type CONFIGURATION_CHANGE).
 */
public final class ConfigurationChangeHandlerFactory implements Factory<ConfigurationChangeHandler> {
    private final HandlerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<DeviceConfigurationManager> deviceConfigurationManagerProvider;
    private final Provider<AppRegistry> appRegistryProvider;

    public ConfigurationChangeHandlerFactory(HandlerModule module,
                                             Provider<Context> contextProvider,
                                             Provider<Utils> utilsProvider,
                                             Provider<DeviceConfigurationManager> deviceConfigurationManagerProvider,
                                             Provider<AppRegistry> appRegistryProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.utilsProvider = utilsProvider;
        this.deviceConfigurationManagerProvider = deviceConfigurationManagerProvider;
        this.appRegistryProvider = appRegistryProvider;
    }

    @Override
    public ConfigurationChangeHandler get() {
        return new ConfigurationChangeHandler(deviceConfigurationManagerProvider.get());
    }

    public static ConfigurationChangeHandlerFactory create(HandlerModule module,
                                                           Provider<Context> contextProvider,
                                                           Provider<Utils> utilsProvider,
                                                           Provider<DeviceConfigurationManager> deviceConfigurationManagerProvider,
                                                           Provider<AppRegistry> appRegistryProvider) {
        return new ConfigurationChangeHandlerFactory(module, contextProvider, utilsProvider,
                deviceConfigurationManagerProvider, appRegistryProvider);
    }
}
