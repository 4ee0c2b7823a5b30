package com.gallarix.core.indicators;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.indicators.generator.AppSetupTimesIndicatorGenerator;
import com.gallarix.core.indicators.generator.DeviceLocaleIndicatorGenerator;
import com.gallarix.core.indicators.generator.DevicePropertiesIndicatorGenerator;
import com.gallarix.core.indicators.generator.InstallationPathIndicatorGenerator;
import com.gallarix.core.indicators.generator.InstallationSourceIndicatorGenerator;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new IndicatorListBuilder from the five indicator generators.
 */
public final class IndicatorListBuilderFactory implements Factory<IndicatorListBuilder> {
    private final Provider<CommonUtils> commonUtilsProvider;
    private final Provider<AppSetupTimesIndicatorGenerator> appSetupTimesProvider;
    private final Provider<InstallationPathIndicatorGenerator> installationPathProvider;
    private final Provider<InstallationSourceIndicatorGenerator> installationSourceProvider;
    private final Provider<DeviceLocaleIndicatorGenerator> deviceLocaleProvider;
    private final Provider<DevicePropertiesIndicatorGenerator> devicePropertiesProvider;

    public IndicatorListBuilderFactory(Provider<CommonUtils> commonUtilsProvider,
                                       Provider<AppSetupTimesIndicatorGenerator> appSetupTimesProvider,
                                       Provider<InstallationPathIndicatorGenerator> installationPathProvider,
                                       Provider<InstallationSourceIndicatorGenerator> installationSourceProvider,
                                       Provider<DeviceLocaleIndicatorGenerator> deviceLocaleProvider,
                                       Provider<DevicePropertiesIndicatorGenerator> devicePropertiesProvider) {
        this.commonUtilsProvider = commonUtilsProvider;
        this.appSetupTimesProvider = appSetupTimesProvider;
        this.installationPathProvider = installationPathProvider;
        this.installationSourceProvider = installationSourceProvider;
        this.deviceLocaleProvider = deviceLocaleProvider;
        this.devicePropertiesProvider = devicePropertiesProvider;
    }

    @Override
    public IndicatorListBuilder get() {
        return new IndicatorListBuilder(commonUtilsProvider.get(), appSetupTimesProvider.get(),
                installationPathProvider.get(), installationSourceProvider.get(), deviceLocaleProvider.get(),
                devicePropertiesProvider.get());
    }

    public static IndicatorListBuilderFactory create(Provider<CommonUtils> commonUtilsProvider,
                                                     Provider<AppSetupTimesIndicatorGenerator> appSetupTimesProvider,
                                                     Provider<InstallationPathIndicatorGenerator> installationPathProvider,
                                                     Provider<InstallationSourceIndicatorGenerator> installationSourceProvider,
                                                     Provider<DeviceLocaleIndicatorGenerator> deviceLocaleProvider,
                                                     Provider<DevicePropertiesIndicatorGenerator> devicePropertiesProvider) {
        return new IndicatorListBuilderFactory(commonUtilsProvider, appSetupTimesProvider,
                installationPathProvider, installationSourceProvider, deviceLocaleProvider,
                devicePropertiesProvider);
    }
}
