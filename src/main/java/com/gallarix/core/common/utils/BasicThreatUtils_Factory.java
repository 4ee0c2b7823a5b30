package com.gallarix.core.common.utils;

import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new BasicThreatUtils.
 */
public final class BasicThreatUtils_Factory implements Factory<BasicThreatUtils> {
    private final Provider<DatabaseHolder> databaseProvider;

    public BasicThreatUtils_Factory(Provider<DatabaseHolder> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    @Override
    public BasicThreatUtils get() {
        return new BasicThreatUtils(databaseProvider.get());
    }

    public static BasicThreatUtils_Factory create(Provider<DatabaseHolder> databaseProvider) {
        return new BasicThreatUtils_Factory(databaseProvider);
    }
}
