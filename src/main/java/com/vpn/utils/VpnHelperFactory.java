package com.vpn.utils;

import com.mitigation.vpn.VpnMitigation;

import dagger.internal.Factory;

/**
 * Each get() builds a new VpnMitigation.
 */
public final class VpnHelperFactory implements Factory<VpnMitigation> {
    public VpnHelperFactory() {
    }

    @Override
    public VpnMitigation get() {
        return new VpnMitigation();
    }

    public static VpnHelperFactory create() {
        return new VpnHelperFactory();
    }
}
