package com.gallarix.core.policy.threatfactors;

import com.gallarix.a.a.a_2;
import com.gallarix.core.dao.AppThreatFactorsDao;
import com.gallarix.dagger.a.c_2;

public final class AppThreatFactorsCacheFactory implements c_2<AppThreatFactorsCache> {
    private final a_2<AppThreatFactorsDao> provider;

    public AppThreatFactorsCacheFactory(a_2<AppThreatFactorsDao> provider) {
        this.provider = provider;
    }


    /**
     * Calls provider.get() on every call, so each cache wraps whatever DAO the provider returns at
     * that time.
     */
    public AppThreatFactorsCache createCache() {
        return new AppThreatFactorsCache(provider.get());
    }

    public static AppThreatFactorsCacheFactory newFactory(a_2<AppThreatFactorsDao> provider) {
        return new AppThreatFactorsCacheFactory(provider);
    }

    @Override
    public Object get() {
        return createCache();
    }
}
