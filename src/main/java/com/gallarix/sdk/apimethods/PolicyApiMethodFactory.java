package com.gallarix.sdk.apimethods;

import com.gallarix.a.a.a_2;
import com.gallarix.core.server.apis.IClientApiMethodUtil;
import com.gallarix.dagger.a.c_2;
import com.gallarix.sdk.serialization.SdkGsonBuilder;

/**
 * Each get() builds a new PolicyApiMethod from fresh provider values. The static create only
 * stores the providers and builds no method.
 */
public final class PolicyApiMethodFactory implements c_2<PolicyApiMethod> {

    private final a_2<IClientApiMethodUtil> clientApiMethodUtilProvider;
    private final a_2<SdkGsonBuilder> clientContextProvider;

    @Override
    public PolicyApiMethod get() {
        return create();
    }

    public PolicyApiMethodFactory(a_2<IClientApiMethodUtil> clientApiMethodUtilProvider, a_2<SdkGsonBuilder> clientContextProvider) {
        this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
        this.clientContextProvider = clientContextProvider;
    }

    public PolicyApiMethod create() {
        return new PolicyApiMethod(clientApiMethodUtilProvider.get(), clientContextProvider.get());
    }

    public static PolicyApiMethodFactory create(a_2<IClientApiMethodUtil> clientApiMethodUtilProvider, a_2<SdkGsonBuilder> clientContextProvider) {
        return new PolicyApiMethodFactory(clientApiMethodUtilProvider, clientContextProvider);
    }
}
