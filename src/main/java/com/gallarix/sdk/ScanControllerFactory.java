package com.gallarix.sdk;

import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.sdk.settings.SdkConfigStore;

/**
 * Every get() builds and injects a new ScanControllerImpl; nothing is cached here, so callers must
 * keep their own reference to share one controller.
 */
public final class ScanControllerFactory implements com.gallarix.dagger.a.c_2<ScanControllerImpl> {

    /**
     * Each provider is queried inside create() on every call, not when the factory is made.
     */
    private final com.gallarix.a.a.a_2<SdkConfigStore> preferencesProvider;
    private final com.gallarix.a.a.a_2<MitmScheduler> networkScannerProvider;
    private final com.gallarix.a.a.a_2<RootDetectionScheduler> rootDetectorProvider;
    private final com.gallarix.a.a.a_2<DevicePropertiesScheduler> propertiesScannerProvider;
    private final com.gallarix.a.a.a_2<AppListProcessorManager> appsScannerProvider;
    private final com.gallarix.a.a.a_2<StatusNotifier> stateMonitorProvider;

    public ScanControllerFactory(com.gallarix.a.a.a_2<SdkConfigStore> preferencesProvider,
                                 com.gallarix.a.a.a_2<MitmScheduler> networkScannerProvider,
                                 com.gallarix.a.a.a_2<RootDetectionScheduler> rootDetectorProvider,
                                 com.gallarix.a.a.a_2<DevicePropertiesScheduler> propertiesScannerProvider,
                                 com.gallarix.a.a.a_2<AppListProcessorManager> appsScannerProvider,
                                 com.gallarix.a.a.a_2<StatusNotifier> stateMonitorProvider) {
        this.preferencesProvider = preferencesProvider;
        this.networkScannerProvider = networkScannerProvider;
        this.rootDetectorProvider = rootDetectorProvider;
        this.propertiesScannerProvider = propertiesScannerProvider;
        this.appsScannerProvider = appsScannerProvider;
        this.stateMonitorProvider = stateMonitorProvider;
    }

    @Override
    public ScanControllerImpl get() {
        return create();
    }

    /**
     * All six fields are set straight after the no-arg constructor. start and scan dereference
     * them, so the instance is usable only once create returns. Injection order does not matter,
     * because start is not called here.
     */
    public ScanControllerImpl create() {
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
     * Static equivalent of the constructor, taking the same six providers.
     */
    public static ScanControllerFactory newInstance(com.gallarix.a.a.a_2<SdkConfigStore> preferencesProvider,
                                                    com.gallarix.a.a.a_2<MitmScheduler> networkScannerProvider,
                                                    com.gallarix.a.a.a_2<RootDetectionScheduler> rootDetectorProvider,
                                                    com.gallarix.a.a.a_2<DevicePropertiesScheduler> propertiesScannerProvider,
                                                    com.gallarix.a.a.a_2<AppListProcessorManager> appsScannerProvider,
                                                    com.gallarix.a.a.a_2<StatusNotifier> stateMonitorProvider) {
        return new ScanControllerFactory(preferencesProvider, networkScannerProvider, rootDetectorProvider, propertiesScannerProvider,
                appsScannerProvider, stateMonitorProvider);
    }
}
