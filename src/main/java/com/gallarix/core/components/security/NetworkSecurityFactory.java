package com.gallarix.core.components.security;

import dagger.internal.Factory;

/**
 * Each get() builds a new NetworkSecurity.
 */
public final class NetworkSecurityFactory implements Factory<NetworkSecurity> {
    public NetworkSecurityFactory() {
    }

    @Override
    public NetworkSecurity get() {
        return new NetworkSecurity();
    }

    public static NetworkSecurityFactory create() {
        return new NetworkSecurityFactory();
    }
}
