package com.vpn.utils;

import dagger.internal.Factory;

/**
 * Each get() builds a new VpnUtils.
 */
public final class VpnUtilsFactory implements Factory<VpnUtils> {
    public VpnUtilsFactory() {
    }

    @Override
    public VpnUtils get() {
        return new VpnUtils();
    }

    public static VpnUtilsFactory create() {
        return new VpnUtilsFactory();
    }
}
