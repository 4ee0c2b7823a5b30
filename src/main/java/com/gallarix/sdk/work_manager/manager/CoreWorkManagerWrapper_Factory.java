package com.gallarix.sdk.work_manager.manager;

import android.app.AlarmManager;
import android.content.Context;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ForegroundServiceUtils;
import com.gallarix.core.components.work_manager.manager.CoreWorkManagerWrapper;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new CoreWorkManagerWrapper, the job scheduler the SDK uses.
 */
public final class CoreWorkManagerWrapper_Factory implements Factory<CoreWorkManagerWrapper> {
    private final Provider<Context> contextProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<AlarmManager> alarmManagerProvider;
    private final Provider<ForegroundServiceUtils> foregroundServiceUtilsProvider;

    public CoreWorkManagerWrapper_Factory(Provider<Context> contextProvider,
                                          Provider<DeviceSettings> settingsProvider,
                                          Provider<AlarmManager> alarmManagerProvider,
                                          Provider<ForegroundServiceUtils> foregroundServiceUtilsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.alarmManagerProvider = alarmManagerProvider;
        this.foregroundServiceUtilsProvider = foregroundServiceUtilsProvider;
    }

    @Override
    public CoreWorkManagerWrapper get() {
        return new CoreWorkManagerWrapper(contextProvider.get(), settingsProvider.get(),
                alarmManagerProvider.get(), foregroundServiceUtilsProvider.get());
    }

    public static CoreWorkManagerWrapper_Factory create(Provider<Context> contextProvider,
                                                        Provider<DeviceSettings> settingsProvider,
                                                        Provider<AlarmManager> alarmManagerProvider,
                                                        Provider<ForegroundServiceUtils> foregroundServiceUtilsProvider) {
        return new CoreWorkManagerWrapper_Factory(contextProvider, settingsProvider, alarmManagerProvider,
                foregroundServiceUtilsProvider);
    }
}
