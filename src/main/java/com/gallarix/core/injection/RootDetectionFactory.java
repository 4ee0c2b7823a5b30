package com.gallarix.core.injection;

import android.content.Context;

import com.gallarix.core.common.DexUnpacker;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.core.common.utils.ITrackerUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the root checks: those of the loaded dex library, else the module's stand-in.
 */
public final class RootDetectionFactory implements Factory<IRootDetection> {
    private final InjectionModule module;
    private final Provider<Context> contextProvider;
    private final Provider<DexUnpacker> dexUnpackerProvider;
    private final Provider<DeviceSettings> deviceSettingsProvider;
    private final Provider<CommonUtils> commonUtilsProvider;
    private final Provider<LogFacade> logServicesProvider;
    private final Provider<ITrackerUtils> trackerUtilsProvider;

    public RootDetectionFactory(InjectionModule module,
                         Provider<Context> contextProvider,
                         Provider<DexUnpacker> dexUnpackerProvider,
                         Provider<DeviceSettings> deviceSettingsProvider,
                         Provider<CommonUtils> commonUtilsProvider,
                         Provider<LogFacade> logServicesProvider,
                         Provider<ITrackerUtils> trackerUtilsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.dexUnpackerProvider = dexUnpackerProvider;
        this.deviceSettingsProvider = deviceSettingsProvider;
        this.commonUtilsProvider = commonUtilsProvider;
        this.logServicesProvider = logServicesProvider;
        this.trackerUtilsProvider = trackerUtilsProvider;
    }

    @Override
    public IRootDetection get() {
        return Preconditions.checkNotNull(
                module.loadRootDetection(contextProvider.get(), dexUnpackerProvider.get(),
                    deviceSettingsProvider.get(), commonUtilsProvider.get(), logServicesProvider.get(),
                    trackerUtilsProvider),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static RootDetectionFactory create(InjectionModule module,
                                       Provider<Context> contextProvider,
                                       Provider<DexUnpacker> dexUnpackerProvider,
                                       Provider<DeviceSettings> deviceSettingsProvider,
                                       Provider<CommonUtils> commonUtilsProvider,
                                       Provider<LogFacade> logServicesProvider,
                                       Provider<ITrackerUtils> trackerUtilsProvider) {
        return new RootDetectionFactory(module, contextProvider, dexUnpackerProvider, deviceSettingsProvider,
                commonUtilsProvider, logServicesProvider, trackerUtilsProvider);
    }
}
