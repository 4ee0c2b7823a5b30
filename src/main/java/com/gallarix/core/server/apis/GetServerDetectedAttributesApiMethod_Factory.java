package com.gallarix.core.server.apis;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new GetServerDetectedAttributesApiMethod.
 */
public final class GetServerDetectedAttributesApiMethod_Factory implements Factory<GetServerDetectedAttributesApiMethod> {
    private final Provider<IClientApiMethodUtil> clientApiMethodUtilProvider;

    public GetServerDetectedAttributesApiMethod_Factory(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider) {
        this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
    }

    @Override
    public GetServerDetectedAttributesApiMethod get() {
        return new GetServerDetectedAttributesApiMethod(clientApiMethodUtilProvider.get());
    }

    public static GetServerDetectedAttributesApiMethod_Factory create(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider) {
        return new GetServerDetectedAttributesApiMethod_Factory(clientApiMethodUtilProvider);
    }
}
