package com.gallarix.core.injection;

import com.gallarix.core.dao.PolicyActionParamDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the policy action parameters from the component's one DatabaseHolder.
 */
public final class PolicyActionParamDaoFactory implements Factory<PolicyActionParamDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public PolicyActionParamDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public PolicyActionParamDao get() {
        return Preconditions.checkNotNull(
                module.providePolicyActionParamDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PolicyActionParamDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new PolicyActionParamDaoFactory(module, databaseProvider);
    }
}
