/*
 * Dagger factory for ThreatFactorsApiMethod, holding providers for the request helper, the tracker
 * and the JSON serializer. get() forwards to create(), which pulls one value from each provider
 * and constructs a new method object. Nothing is shared between calls except what the providers
 * themselves return.
 */
package com.gallarix.sdk.apimethods;

import javax.inject.Provider;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.server.apis.IClientApiMethodUtil;
import dagger.internal.Factory;
import com.gallarix.sdk.serialization.SdkGsonBuilder;

public final class ThreatFactorsApiMethodFactory implements Factory<ThreatFactorsApiMethod> {

    private final Provider<IClientApiMethodUtil> clientApiMethodUtilProvider;
    private final Provider<ITrackerUtils> trackerUtilsProvider;
    private final Provider<SdkGsonBuilder> clientContextProvider;

    @Override
    public ThreatFactorsApiMethod get() {
        return create();
    }

    public ThreatFactorsApiMethodFactory(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider, Provider<ITrackerUtils> trackerUtilsProvider, Provider<SdkGsonBuilder> clientContextProvider) {
        this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
        this.trackerUtilsProvider = trackerUtilsProvider;
        this.clientContextProvider = clientContextProvider;
    }

    public ThreatFactorsApiMethod create() {
        // Provider order must match the constructor: request helper, then tracker, then
        // serializer.
        return new ThreatFactorsApiMethod(clientApiMethodUtilProvider.get(), trackerUtilsProvider.get(), clientContextProvider.get());
    }

    /**
     * Builds the factory only; no provider is queried until get() or create() is called.
     */
    public static ThreatFactorsApiMethodFactory create(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider, Provider<ITrackerUtils> trackerUtilsProvider, Provider<SdkGsonBuilder> clientContextProvider) {
        return new ThreatFactorsApiMethodFactory(clientApiMethodUtilProvider, trackerUtilsProvider, clientContextProvider);
    }
}
