package com.gallarix.core.common.utils;

/** Root state of the device; name() is what DeviceSettings stores. */
public enum RootDetectionState {
    Normal, RootedCommunity, RootedNonCommunity
}
