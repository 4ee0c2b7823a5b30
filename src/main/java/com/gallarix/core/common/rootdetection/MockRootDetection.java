package com.gallarix.core.common.rootdetection;

import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.core.common.utils.RootStatus;
import com.gallarix.core.shared.model.DeviceProperty;

import java.util.List;

/** Root detection used when the protected dex can't be loaded: runs no check, finds nothing. */
public final class MockRootDetection implements IRootDetection {
    private static final MockRootDetection INSTANCE = new MockRootDetection();

    private MockRootDetection() {
    }

    public static MockRootDetection getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isMock() {
        return true;
    }

    @Override
    public void runSuCheck(RootStatus rootStatus, List<DeviceProperty> properties) {
    }

    @Override
    public String iterateSuProperties(RootStatus rootStatus, List<DeviceProperty> properties) {
        return null;
    }

    @Override
    public void runDmCheck(RootStatus rootStatus) {
    }

    @Override
    public void runRwCheck(RootStatus rootStatus) {
    }

    @Override
    public void runSocketCheck(RootStatus rootStatus) {
    }

    @Override
    public void runPropertyCheck(RootStatus rootStatus) {
    }

    @Override
    public void runStatistics(RootStatus rootStatus) {
    }

    @Override
    public String runUnofficialRomCheck(List<String> unofficialRoms, List<String> ageRestrictedUnofficialRoms) {
        return null;
    }
}
