package com.gallarix.core.injection;

import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the retry message queue from the component's one DatabaseHolder.
 */
public final class RetryMsgDaoFactory implements Factory<RetryMsgDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public RetryMsgDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public RetryMsgDao get() {
        return Preconditions.checkNotNull(
                module.provideRetryMsgDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static RetryMsgDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new RetryMsgDaoFactory(module, databaseProvider);
    }
}
