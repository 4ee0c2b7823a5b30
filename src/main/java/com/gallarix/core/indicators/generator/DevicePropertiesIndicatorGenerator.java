/*
 * Reports three device flags as booleans: rooted, USB debugging and developer mode. getData reads
 * all three from DeviceSettings on each call. The app info is only null-checked.
 */
package com.gallarix.core.indicators.generator;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.core.shared.model.AppBasicInfo;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;

import java.util.Map;

public final class DevicePropertiesIndicatorGenerator extends BasicIndicatorGenerator {
    public static final String NAME = "DEVICE_PROPERTIES";
    public static final String PARAM_ROOTED = "rooted";
    public static final String PARAM_USB_DEBUGGING = "usb_debugging";
    public static final String PARAM_DEVELOPER_MODE = "developer_mode";
    public static final Companion Companion = new Companion(null);
    /**
     * Source of the root detection state and of the adb and developer mode flags.
     */
    private final DeviceSettings persistenceManager;

    public DevicePropertiesIndicatorGenerator(DeviceSettings persistenceManager) {
        Intrinsics.checkParameterIsNotNull(persistenceManager, "persistenceManager");
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<String, Object> getData(AppBasicInfo appBasicInfo) {
        Intrinsics.checkParameterIsNotNull(appBasicInfo, "appBasicInfo");
        // A null state throws here, before the rooted comparison runs.
        RootDetectionState rootDetectionState = persistenceManager.getRootDetectionState();
        Intrinsics.checkExpressionValueIsNotNull(rootDetectionState, "persistenceManager.rootDetectionState");
        RootDetectionState rdState = rootDetectionState;
        // Only RootedNonCommunity and RootedCommunity count as rooted. Any other
        // RootDetectionState yields false.
        boolean isRootedDevice = rdState == RootDetectionState.RootedNonCommunity || rdState == RootDetectionState.RootedCommunity;
        boolean usbDebugging = persistenceManager.isAdbEnabled();
        boolean developerMode = persistenceManager.isDeveloperModeEnabled();
        // Keys match the PARAM constants. The map keeps the insertion order rooted,
        // developer_mode, usb_debugging, which differs from the order the constants are declared
        // in.
        return MapsKt.mapOf(TuplesKt.to("rooted", isRootedDevice), TuplesKt.to("developer_mode", developerMode), TuplesKt.to("usb_debugging", usbDebugging));
    }

    @Override
    public String getName() {
        return "DEVICE_PROPERTIES";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
