package com.gallarix.core.injection;

import com.gallarix.core.dao.UrlThreatFactorsDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the URL threat factors from the component's one DatabaseHolder.
 */
public final class UrlThreatFactorsDaoFactory implements Factory<UrlThreatFactorsDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public UrlThreatFactorsDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public UrlThreatFactorsDao get() {
        return Preconditions.checkNotNull(
                module.provideUrlThreatFactorsDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static UrlThreatFactorsDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new UrlThreatFactorsDaoFactory(module, databaseProvider);
    }
}
