/*
 * Dagger factory that builds DeviceConfigurationApiMethod instances from two providers: one for
 * the request helper and one for the JSON serializer.
 */
package com.gallarix.sdk.apimethods;

import javax.inject.Provider;
import com.gallarix.core.server.apis.IClientApiMethodUtil;
import dagger.internal.Factory;
import com.gallarix.sdk.serialization.SdkGsonBuilder;

public final class DeviceConfigurationApiMethodFactory implements Factory<DeviceConfigurationApiMethod> {

    private final Provider<IClientApiMethodUtil> clientApiMethodUtilProvider;
    private final Provider<SdkGsonBuilder> clientContextProvider;

    @Override
    public DeviceConfigurationApiMethod get() {
        return create();
    }

    public DeviceConfigurationApiMethodFactory(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider, Provider<SdkGsonBuilder> clientContextProvider) {
        this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
        this.clientContextProvider = clientContextProvider;
    }

    public DeviceConfigurationApiMethod create() {
        // Both providers are queried on every call, in constructor-argument order.
        return new DeviceConfigurationApiMethod(clientApiMethodUtilProvider.get(), clientContextProvider.get());
    }

    /**
     * Static entry point that wraps the providers without querying them yet.
     */
    public static DeviceConfigurationApiMethodFactory create(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider, Provider<SdkGsonBuilder> clientContextProvider) {
        return new DeviceConfigurationApiMethodFactory(clientApiMethodUtilProvider, clientContextProvider);
    }
}
