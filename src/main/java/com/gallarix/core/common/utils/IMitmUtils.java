package com.gallarix.core.common.utils;

import android.util.Pair;

import com.gallarix.core.enums.MitmAttackType;
import com.gallarix.core.shared.model.DeviceProperty;

import java.util.ArrayList;

/** Active MITM probes; the real one is loaded from the protected dex, else MockMitmUtils is used. */
public interface IMitmUtils {
    /** SSL stripping or captive portal. */
    Pair<MitmAttackType, String> isMatthewRosenfeld(ArrayList<DeviceProperty> properties);

    /** Certificate pinning, invalid certificate or captive portal. */
    Pair<MitmAttackType, String> isTeudaStubing(ArrayList<DeviceProperty> properties);

    /** TLS downgrade. */
    Pair<MitmAttackType, String> isToniStark(ArrayList<DeviceProperty> properties);
}
