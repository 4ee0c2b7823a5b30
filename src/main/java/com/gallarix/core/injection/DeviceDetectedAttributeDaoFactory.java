package com.gallarix.core.injection;

import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the device-detected attributes from the component's one DatabaseHolder.
 */
public final class DeviceDetectedAttributeDaoFactory implements Factory<DeviceDetectedAttributeDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public DeviceDetectedAttributeDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public DeviceDetectedAttributeDao get() {
        return Preconditions.checkNotNull(
                module.provideDeviceDetectedAttributeDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DeviceDetectedAttributeDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new DeviceDetectedAttributeDaoFactory(module, databaseProvider);
    }
}
