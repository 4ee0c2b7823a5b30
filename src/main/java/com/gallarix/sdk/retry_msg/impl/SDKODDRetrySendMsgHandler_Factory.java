package com.gallarix.sdk.retry_msg.impl;

import android.content.Context;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.policy.OddYaraDownloadScheduler;
import com.gallarix.core.retry_msg.OddRetrySendMsgHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new SDKODDRetrySendMsgHandler.
 */
public final class SDKODDRetrySendMsgHandler_Factory implements Factory<OddRetrySendMsgHandler> {
    private final Provider<OddYaraDownloadScheduler> oddSchedulerProvider;
    private final Provider<ODDUtils> oddUtilsProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<Context> contextProvider;
    private final Provider<NativeApi> nativeApiProvider;

    public SDKODDRetrySendMsgHandler_Factory(Provider<OddYaraDownloadScheduler> oddSchedulerProvider,
                                             Provider<ODDUtils> oddUtilsProvider, Provider<DeviceSettings> settingsProvider,
                                             Provider<Context> contextProvider, Provider<NativeApi> nativeApiProvider) {
        this.oddSchedulerProvider = oddSchedulerProvider;
        this.oddUtilsProvider = oddUtilsProvider;
        this.settingsProvider = settingsProvider;
        this.contextProvider = contextProvider;
        this.nativeApiProvider = nativeApiProvider;
    }

    @Override
    public OddRetrySendMsgHandler get() {
        return new SDKODDRetrySendMsgHandler(oddSchedulerProvider.get(), oddUtilsProvider.get(), settingsProvider.get(),
                contextProvider.get(), nativeApiProvider.get());
    }

    public static SDKODDRetrySendMsgHandler_Factory create(Provider<OddYaraDownloadScheduler> oddSchedulerProvider,
                                                           Provider<ODDUtils> oddUtilsProvider,
                                                           Provider<DeviceSettings> settingsProvider,
                                                           Provider<Context> contextProvider,
                                                           Provider<NativeApi> nativeApiProvider) {
        return new SDKODDRetrySendMsgHandler_Factory(oddSchedulerProvider, oddUtilsProvider, settingsProvider,
                contextProvider, nativeApiProvider);
    }
}
