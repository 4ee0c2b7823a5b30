package com.gallarix.core.injection;

import com.gallarix.core.dao.SmsMessagesDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the scanned SMS messages from the component's one DatabaseHolder.
 */
public final class SmsMessagesDaoFactory implements Factory<SmsMessagesDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public SmsMessagesDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public SmsMessagesDao get() {
        return Preconditions.checkNotNull(
                module.provideSmsMessagesDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SmsMessagesDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new SmsMessagesDaoFactory(module, databaseProvider);
    }
}
