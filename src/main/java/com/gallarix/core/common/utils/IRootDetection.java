package com.gallarix.core.common.utils;

import com.gallarix.core.shared.model.DeviceProperty;

import java.util.List;

/** Root checks; the real one is loaded from the protected dex, else MockRootDetection is used. */
public interface IRootDetection {
    boolean isMock();

    void runSuCheck(RootStatus rootStatus, List<DeviceProperty> properties);

    String iterateSuProperties(RootStatus rootStatus, List<DeviceProperty> properties);

    void runDmCheck(RootStatus rootStatus);

    void runRwCheck(RootStatus rootStatus);

    void runSocketCheck(RootStatus rootStatus);

    void runPropertyCheck(RootStatus rootStatus);

    void runStatistics(RootStatus rootStatus);

    String runUnofficialRomCheck(List<String> unofficialRoms, List<String> ageRestrictedUnofficialRoms);
}
