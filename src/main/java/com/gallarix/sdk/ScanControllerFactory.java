/*
 * Builds ScanControllerImpl instances for Dagger. It holds one Provider per dependency. Each
 * create() makes a new controller with the no-argument constructor, then fills its six
 * package-visible fields through ScanControllerMembersInjector by calling get() on every provider.
 * Whether controllers share scanners therefore depends on the providers, not on this class.
 * newInstance is a static alternative to the constructor.
 */
package com.gallarix.sdk;

import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.sdk.settings.SdkConfigStore;

public final class ScanControllerFactory implements dagger.internal.Factory<ScanControllerImpl> {

    /**
     * One provider per injected field of ScanControllerImpl; they are only read inside create(),
     * so every new controller asks each provider again.
     */
    private final javax.inject.Provider<SdkConfigStore> preferencesProvider;
    private final javax.inject.Provider<MitmScheduler> networkScannerProvider;
    private final javax.inject.Provider<RootDetectionScheduler> rootDetectorProvider;
    private final javax.inject.Provider<DevicePropertiesScheduler> propertiesScannerProvider;
    private final javax.inject.Provider<AppListProcessorManager> appsScannerProvider;
    private final javax.inject.Provider<StatusNotifier> stateMonitorProvider;

    public ScanControllerFactory(javax.inject.Provider<SdkConfigStore> preferencesProvider,
                                 javax.inject.Provider<MitmScheduler> networkScannerProvider,
                                 javax.inject.Provider<RootDetectionScheduler> rootDetectorProvider,
                                 javax.inject.Provider<DevicePropertiesScheduler> propertiesScannerProvider,
                                 javax.inject.Provider<AppListProcessorManager> appsScannerProvider,
                                 javax.inject.Provider<StatusNotifier> stateMonitorProvider) {
        this.preferencesProvider = preferencesProvider;
        this.networkScannerProvider = networkScannerProvider;
        this.rootDetectorProvider = rootDetectorProvider;
        this.propertiesScannerProvider = propertiesScannerProvider;
        this.appsScannerProvider = appsScannerProvider;
        this.stateMonitorProvider = stateMonitorProvider;
    }

    /**
     * Entry point of the Factory interface; it just delegates to create(), so each call yields a
     * separate controller.
     */
    @Override
    public ScanControllerImpl get() {
        return create();
    }

    public ScanControllerImpl create() {
        // The controller is not usable until all six injections below have run, because start()
        // dereferences stateMonitor and scan() dereferences preferences and the schedulers.
        ScanControllerImpl instance = new ScanControllerImpl();
        ScanControllerMembersInjector.injectPreferences(instance, preferencesProvider.get());
        ScanControllerMembersInjector.injectNetworkScanner(instance, networkScannerProvider.get());
        ScanControllerMembersInjector.injectRootDetector(instance, rootDetectorProvider.get());
        ScanControllerMembersInjector.injectPropertiesScanner(instance, propertiesScannerProvider.get());
        ScanControllerMembersInjector.injectAppsScanner(instance, appsScannerProvider.get());
        ScanControllerMembersInjector.injectStateMonitor(instance, stateMonitorProvider.get());
        return instance;
    }

    /**
     * Static factory that takes the same arguments as the constructor; it stores the providers
     * without calling any of them.
     */
    public static ScanControllerFactory newInstance(javax.inject.Provider<SdkConfigStore> preferencesProvider,
                                                    javax.inject.Provider<MitmScheduler> networkScannerProvider,
                                                    javax.inject.Provider<RootDetectionScheduler> rootDetectorProvider,
                                                    javax.inject.Provider<DevicePropertiesScheduler> propertiesScannerProvider,
                                                    javax.inject.Provider<AppListProcessorManager> appsScannerProvider,
                                                    javax.inject.Provider<StatusNotifier> stateMonitorProvider) {
        return new ScanControllerFactory(preferencesProvider, networkScannerProvider, rootDetectorProvider, propertiesScannerProvider,
                appsScannerProvider, stateMonitorProvider);
    }
}
