package com.gallarix.core.threats;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.BasicThreatUtils;
import com.gallarix.core.common.utils.ScannedAppsUtils;
import com.gallarix.core.common.utils.Utils;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ThreatManager.
 */
public final class ThreatManagerFactory implements Factory<ThreatManager> {
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<BasicThreatUtils> basicThreatUtilsProvider;
    private final Provider<Context> contextProvider;
    private final Provider<PackageManager> packageManagerProvider;
    private final Provider<ScannedAppsUtils> scannedAppsUtilsProvider;

    public ThreatManagerFactory(Provider<DeviceSettings> settingsProvider,
                                Provider<Utils> utilsProvider,
                                Provider<BasicThreatUtils> basicThreatUtilsProvider,
                                Provider<Context> contextProvider,
                                Provider<PackageManager> packageManagerProvider,
                                Provider<ScannedAppsUtils> scannedAppsUtilsProvider) {
        this.settingsProvider = settingsProvider;
        this.utilsProvider = utilsProvider;
        this.basicThreatUtilsProvider = basicThreatUtilsProvider;
        this.contextProvider = contextProvider;
        this.packageManagerProvider = packageManagerProvider;
        this.scannedAppsUtilsProvider = scannedAppsUtilsProvider;
    }

    @Override
    public ThreatManager get() {
        return new ThreatManager(settingsProvider.get(), utilsProvider.get(), basicThreatUtilsProvider.get(),
                contextProvider.get(), packageManagerProvider.get(), scannedAppsUtilsProvider.get());
    }

    public static ThreatManagerFactory create(Provider<DeviceSettings> settingsProvider,
                                              Provider<Utils> utilsProvider,
                                              Provider<BasicThreatUtils> basicThreatUtilsProvider,
                                              Provider<Context> contextProvider,
                                              Provider<PackageManager> packageManagerProvider,
                                              Provider<ScannedAppsUtils> scannedAppsUtilsProvider) {
        return new ThreatManagerFactory(settingsProvider, utilsProvider, basicThreatUtilsProvider,
                contextProvider, packageManagerProvider, scannedAppsUtilsProvider);
    }
}
