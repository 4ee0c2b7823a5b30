package com.gallarix.core.injection;

import com.gallarix.core.dao.EventMsgDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the event message queue from the component's one DatabaseHolder.
 */
public final class EventMsgDaoFactory implements Factory<EventMsgDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public EventMsgDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public EventMsgDao get() {
        return Preconditions.checkNotNull(
                module.provideEventMsgDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EventMsgDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new EventMsgDaoFactory(module, databaseProvider);
    }
}
