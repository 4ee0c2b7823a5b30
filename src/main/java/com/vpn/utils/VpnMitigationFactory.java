package com.vpn.utils;

import com.mitigation.vpn.VpnMitigation;

import dagger.internal.Factory;

/**
 * Each get() builds a new VpnMitigation.
 */
public final class VpnMitigationFactory implements Factory<VpnMitigation> {
    public VpnMitigationFactory() {
    }

    @Override
    public VpnMitigation get() {
        return new VpnMitigation();
    }

    public static VpnMitigationFactory create() {
        return new VpnMitigationFactory();
    }
}
