package com.gallarix.core.injection;

import com.gallarix.core.dao.PolicyMitigationDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the policy mitigations from the component's one DatabaseHolder.
 */
public final class PolicyMitigationDaoFactory implements Factory<PolicyMitigationDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public PolicyMitigationDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public PolicyMitigationDao get() {
        return Preconditions.checkNotNull(
                module.providePolicyMitigationDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PolicyMitigationDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new PolicyMitigationDaoFactory(module, databaseProvider);
    }
}
