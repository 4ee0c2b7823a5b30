package com.gallarix.core.injection;

import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the device properties from the component's one DatabaseHolder.
 */
public final class DevicePropertyDaoFactory implements Factory<DevicePropertyDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public DevicePropertyDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public DevicePropertyDao get() {
        return Preconditions.checkNotNull(
                module.provideDevicePropertyDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DevicePropertyDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new DevicePropertyDaoFactory(module, databaseProvider);
    }
}
