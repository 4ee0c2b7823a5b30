/*
 * Dagger factory that builds a new ArpUtils on every get. It asks the provider for the
 * ArpRecordDao at that moment, not at construction.
 */
package com.gallarix.core.common.utils;

import javax.inject.Provider;
import com.gallarix.core.dao.ArpRecordDao;
import dagger.internal.Factory;

public final class ArpUtils_Factory implements Factory<ArpUtils> {

    private final Provider<ArpRecordDao> arpRecordModelDaoProvider;

    public ArpUtils_Factory(Provider<ArpRecordDao> arpRecordModelDaoProvider) {
        this.arpRecordModelDaoProvider = arpRecordModelDaoProvider;
    }

    @Override
    public ArpUtils get() {
        return new ArpUtils(arpRecordModelDaoProvider.get());
    }

    /**
     * Only wraps the provider; no ArpUtils is built until get is called.
     */
    public static ArpUtils_Factory create(Provider<ArpRecordDao> arpRecordModelDaoProvider) {
        return new ArpUtils_Factory(arpRecordModelDaoProvider);
    }
}
