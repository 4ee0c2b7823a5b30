package com.gallarix.core.retry_msg.impl;

import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.server.apis.AppListClientApiMethod;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new AppListRetrySendMsgHandler.
 */
public final class AppListRetrySendMsgHandler_Factory implements Factory<com.gallarix.core.retry_msg.AppListRetrySendMsgHandler> {
    private final Provider<Utils> utilsProvider;
    private final Provider<AppListManager> appListManagerProvider;
    private final Provider<AppListClientApiMethod> appListClientApiMethodProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<JsonConverter> jsonConverterProvider;

    public AppListRetrySendMsgHandler_Factory(Provider<Utils> utilsProvider,
                                              Provider<AppListManager> appListManagerProvider,
                                              Provider<AppListClientApiMethod> appListClientApiMethodProvider,
                                              Provider<DeviceSettings> settingsProvider,
                                              Provider<JsonConverter> jsonConverterProvider) {
        this.utilsProvider = utilsProvider;
        this.appListManagerProvider = appListManagerProvider;
        this.appListClientApiMethodProvider = appListClientApiMethodProvider;
        this.settingsProvider = settingsProvider;
        this.jsonConverterProvider = jsonConverterProvider;
    }

    @Override
    public com.gallarix.core.retry_msg.AppListRetrySendMsgHandler get() {
        return new AppListRetrySendMsgHandler(utilsProvider.get(), appListManagerProvider.get(),
                appListClientApiMethodProvider.get(), settingsProvider.get(), jsonConverterProvider.get());
    }

    public static AppListRetrySendMsgHandler_Factory create(Provider<Utils> utilsProvider,
                                                            Provider<AppListManager> appListManagerProvider,
                                                            Provider<AppListClientApiMethod> appListClientApiMethodProvider,
                                                            Provider<DeviceSettings> settingsProvider,
                                                            Provider<JsonConverter> jsonConverterProvider) {
        return new AppListRetrySendMsgHandler_Factory(utilsProvider, appListManagerProvider,
                appListClientApiMethodProvider, settingsProvider, jsonConverterProvider);
    }
}
