package com.gallarix.sdk.apimethods;

import com.gallarix.a.a.a_2;
import com.gallarix.core.server.apis.IClientApiMethodUtil;
import com.gallarix.dagger.a.c_2;
import com.gallarix.sdk.serialization.SdkGsonBuilder;

/**
 * Each get() builds a new DeviceConfigurationApiMethod from fresh provider values. The static
 * create only stores the providers and builds nothing.
 */
public final class DeviceConfigurationApiMethodFactory implements c_2<DeviceConfigurationApiMethod> {

    private final a_2<IClientApiMethodUtil> clientApiMethodUtilProvider;
    private final a_2<SdkGsonBuilder> clientContextProvider;

    @Override
    public DeviceConfigurationApiMethod get() {
        return create();
    }

    public DeviceConfigurationApiMethodFactory(a_2<IClientApiMethodUtil> clientApiMethodUtilProvider, a_2<SdkGsonBuilder> clientContextProvider) {
        this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
        this.clientContextProvider = clientContextProvider;
    }

    public DeviceConfigurationApiMethod create() {
        return new DeviceConfigurationApiMethod(clientApiMethodUtilProvider.get(), clientContextProvider.get());
    }

    public static DeviceConfigurationApiMethodFactory create(a_2<IClientApiMethodUtil> clientApiMethodUtilProvider, a_2<SdkGsonBuilder> clientContextProvider) {
        return new DeviceConfigurationApiMethodFactory(clientApiMethodUtilProvider, clientContextProvider);
    }
}
