package com.gallarix.core.policy;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.server.apis.IThreatFactorsServerApiMethod;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new PolicyApiHandler.
 */
public final class PolicyApiHandlerFactory implements Factory<PolicyApiHandler> {
    private final Provider<JsonConverter> jsonConverterProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<IThreatFactorsServerApiMethod> threatFactorsApiProvider;
    private final Provider<ODDUtils> oddUtilsProvider;
    private final Provider<ITrackerUtils> trackerUtilsProvider;

    public PolicyApiHandlerFactory(Provider<JsonConverter> jsonConverterProvider,
                                   Provider<DeviceSettings> settingsProvider,
                                   Provider<IThreatFactorsServerApiMethod> threatFactorsApiProvider,
                                   Provider<ODDUtils> oddUtilsProvider,
                                   Provider<ITrackerUtils> trackerUtilsProvider) {
        this.jsonConverterProvider = jsonConverterProvider;
        this.settingsProvider = settingsProvider;
        this.threatFactorsApiProvider = threatFactorsApiProvider;
        this.oddUtilsProvider = oddUtilsProvider;
        this.trackerUtilsProvider = trackerUtilsProvider;
    }

    @Override
    public PolicyApiHandler get() {
        return new PolicyApiHandler(jsonConverterProvider.get(), settingsProvider.get(),
                threatFactorsApiProvider.get(), oddUtilsProvider.get(), trackerUtilsProvider.get());
    }

    public static PolicyApiHandlerFactory create(Provider<JsonConverter> jsonConverterProvider,
                                                 Provider<DeviceSettings> settingsProvider,
                                                 Provider<IThreatFactorsServerApiMethod> threatFactorsApiProvider,
                                                 Provider<ODDUtils> oddUtilsProvider,
                                                 Provider<ITrackerUtils> trackerUtilsProvider) {
        return new PolicyApiHandlerFactory(jsonConverterProvider, settingsProvider, threatFactorsApiProvider,
                oddUtilsProvider, trackerUtilsProvider);
    }
}
