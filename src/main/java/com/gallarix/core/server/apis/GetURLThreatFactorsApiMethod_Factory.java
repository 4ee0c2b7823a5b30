package com.gallarix.core.server.apis;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new GetURLThreatFactorsApiMethod.
 */
public final class GetURLThreatFactorsApiMethod_Factory implements Factory<GetURLThreatFactorsApiMethod> {
    private final Provider<IClientApiMethodUtil> clientApiMethodUtilProvider;

    public GetURLThreatFactorsApiMethod_Factory(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider) {
        this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
    }

    @Override
    public GetURLThreatFactorsApiMethod get() {
        return new GetURLThreatFactorsApiMethod(clientApiMethodUtilProvider.get());
    }

    public static GetURLThreatFactorsApiMethod_Factory create(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider) {
        return new GetURLThreatFactorsApiMethod_Factory(clientApiMethodUtilProvider);
    }
}
