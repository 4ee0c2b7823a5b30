/*
 * Assigns each dependency of ScanControllerImpl directly into its package-visible fields, one
 * static method per field. ScanControllerFactory.create() calls all six right after constructing
 * the controller, and all of them must be set before start() or scan() runs.
 */
package com.gallarix.sdk;

import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.sdk.settings.SdkConfigStore;

public final class ScanControllerMembersInjector {

    /**
     * Each setter takes Object and casts it to ScanControllerImpl, so any other instance type
     * throws ClassCastException; a repeated call simply overwrites the field.
     */
    public static void injectPreferences(Object instance, SdkConfigStore preferences) {
        ((ScanControllerImpl) instance).preferences = preferences;
    }

    public static void injectNetworkScanner(Object instance, MitmScheduler networkScanner) {
        ((ScanControllerImpl) instance).networkScanner = networkScanner;
    }

    public static void injectRootDetector(Object instance, RootDetectionScheduler rootDetector) {
        ((ScanControllerImpl) instance).rootDetector = rootDetector;
    }

    public static void injectPropertiesScanner(Object instance, DevicePropertiesScheduler propertiesScanner) {
        ((ScanControllerImpl) instance).propertiesScanner = propertiesScanner;
    }

    public static void injectAppsScanner(Object instance, AppListProcessorManager appsScanner) {
        ((ScanControllerImpl) instance).appsScanner = appsScanner;
    }

    public static void injectStateMonitor(Object instance, StatusNotifier stateMonitor) {
        ((ScanControllerImpl) instance).stateMonitor = stateMonitor;
    }
}
