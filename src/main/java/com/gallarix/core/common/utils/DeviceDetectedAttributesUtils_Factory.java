package com.gallarix.core.common.utils;

import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new DeviceDetectedAttributesUtils.
 */
public final class DeviceDetectedAttributesUtils_Factory implements Factory<DeviceDetectedAttributesUtils> {
    private final Provider<DatabaseHolder> databaseProvider;

    public DeviceDetectedAttributesUtils_Factory(Provider<DatabaseHolder> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    @Override
    public DeviceDetectedAttributesUtils get() {
        return new DeviceDetectedAttributesUtils(databaseProvider.get());
    }

    public static DeviceDetectedAttributesUtils_Factory create(Provider<DatabaseHolder> databaseProvider) {
        return new DeviceDetectedAttributesUtils_Factory(databaseProvider);
    }
}
