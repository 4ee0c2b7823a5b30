package com.gallarix.sdk.apimethods;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.server.apis.IClientApiMethodUtil;
import com.gallarix.dagger.a.c_2;
import com.gallarix.sdk.serialization.SdkGsonBuilder;

/**
 * Each get() builds a new ThreatFactorsApiMethod, reading all three providers at that moment. The
 * static create only stores the providers and builds no method.
 */
public final class ThreatFactorsApiMethodFactory implements c_2<ThreatFactorsApiMethod> {

    private final a_2<IClientApiMethodUtil> clientApiMethodUtilProvider;
    private final a_2<ITrackerUtils> trackerUtilsProvider;
    private final a_2<SdkGsonBuilder> clientContextProvider;

    @Override
    public ThreatFactorsApiMethod get() {
        return create();
    }

    public ThreatFactorsApiMethodFactory(a_2<IClientApiMethodUtil> clientApiMethodUtilProvider, a_2<ITrackerUtils> trackerUtilsProvider, a_2<SdkGsonBuilder> clientContextProvider) {
        this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
        this.trackerUtilsProvider = trackerUtilsProvider;
        this.clientContextProvider = clientContextProvider;
    }

    public ThreatFactorsApiMethod create() {
        return new ThreatFactorsApiMethod(clientApiMethodUtilProvider.get(), trackerUtilsProvider.get(), clientContextProvider.get());
    }

    public static ThreatFactorsApiMethodFactory create(a_2<IClientApiMethodUtil> clientApiMethodUtilProvider, a_2<ITrackerUtils> trackerUtilsProvider, a_2<SdkGsonBuilder> clientContextProvider) {
        return new ThreatFactorsApiMethodFactory(clientApiMethodUtilProvider, trackerUtilsProvider, clientContextProvider);
    }
}
