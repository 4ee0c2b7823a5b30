/*
 * Dagger Factory that builds a new AppThreatFactorsCache on each get, handing it the DAO resolved
 * from the provider at that moment; newFactory is a static path to the same constructor.
 */
package com.gallarix.core.policy.threatfactors;

import javax.inject.Provider;
import com.gallarix.core.dao.AppThreatFactorsDao;
import dagger.internal.Factory;

public final class AppThreatFactorsCacheFactory implements Factory<AppThreatFactorsCache> {
    private final Provider<AppThreatFactorsDao> provider;

    public AppThreatFactorsCacheFactory(Provider<AppThreatFactorsDao> provider) {
        this.provider = provider;
    }


    public AppThreatFactorsCache createCache() {
        return new AppThreatFactorsCache(provider.get());
    }

    public static AppThreatFactorsCacheFactory newFactory(Provider<AppThreatFactorsDao> provider) {
        return new AppThreatFactorsCacheFactory(provider);
    }

    @Override
    public AppThreatFactorsCache get() {
        return createCache();
    }
}
