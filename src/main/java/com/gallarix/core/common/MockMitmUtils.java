package com.gallarix.core.common;

import android.util.Pair;

import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.enums.MitmAttackType;
import com.gallarix.core.shared.model.DeviceProperty;

import java.util.ArrayList;

/** MITM probes used when the protected dex can't be loaded: probes nothing, finds no attack. */
public final class MockMitmUtils implements IMitmUtils {
    private static final MockMitmUtils INSTANCE = new MockMitmUtils();

    private MockMitmUtils() {
    }

    public static IMitmUtils getInstance() {
        return INSTANCE;
    }

    @Override
    public Pair<MitmAttackType, String> isMatthewRosenfeld(ArrayList<DeviceProperty> properties) {
        return new Pair<>(null, null);
    }

    @Override
    public Pair<MitmAttackType, String> isTeudaStubing(ArrayList<DeviceProperty> properties) {
        return new Pair<>(null, null);
    }

    @Override
    public Pair<MitmAttackType, String> isToniStark(ArrayList<DeviceProperty> properties) {
        return new Pair<>(null, null);
    }
}
