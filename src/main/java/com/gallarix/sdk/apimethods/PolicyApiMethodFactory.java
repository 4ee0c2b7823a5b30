/*
 * Dagger factory producing PolicyApiMethod objects. The instance factory builds one per get() call
 * from its two providers, while the static create only wraps the providers.
 */
package com.gallarix.sdk.apimethods;

import javax.inject.Provider;
import com.gallarix.core.server.apis.IClientApiMethodUtil;
import dagger.internal.Factory;
import com.gallarix.sdk.serialization.SdkGsonBuilder;

public final class PolicyApiMethodFactory implements Factory<PolicyApiMethod> {

    private final Provider<IClientApiMethodUtil> clientApiMethodUtilProvider;
    private final Provider<SdkGsonBuilder> clientContextProvider;

    @Override
    public PolicyApiMethod get() {
        return create();
    }

    public PolicyApiMethodFactory(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider, Provider<SdkGsonBuilder> clientContextProvider) {
        this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
        this.clientContextProvider = clientContextProvider;
    }

    public PolicyApiMethod create() {
        // Each provider's get() runs on every creation, so a provider that itself builds new
        // objects yields fresh dependencies each time.
        return new PolicyApiMethod(clientApiMethodUtilProvider.get(), clientContextProvider.get());
    }

    public static PolicyApiMethodFactory create(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider, Provider<SdkGsonBuilder> clientContextProvider) {
        return new PolicyApiMethodFactory(clientApiMethodUtilProvider, clientContextProvider);
    }
}
