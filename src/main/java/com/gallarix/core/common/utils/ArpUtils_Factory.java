package com.gallarix.core.common.utils;

import com.gallarix.a.a.a_2;
import com.gallarix.core.dao.ArpRecordDao;
import com.gallarix.dagger.internal.Factory;

/**
 * Builds a new ArpUtils on every get, fetching the DAO from arpRecordModelDaoProvider at that
 * moment.
 */
public final class ArpUtils_Factory implements Factory<ArpUtils> {

    private final a_2<ArpRecordDao> arpRecordModelDaoProvider;

    public ArpUtils_Factory(a_2<ArpRecordDao> arpRecordModelDaoProvider) {
        this.arpRecordModelDaoProvider = arpRecordModelDaoProvider;
    }

    @Override
    public ArpUtils get() {
        return new ArpUtils(arpRecordModelDaoProvider.get());
    }

    public static ArpUtils_Factory create(a_2<ArpRecordDao> arpRecordModelDaoProvider) {
        return new ArpUtils_Factory(arpRecordModelDaoProvider);
    }
}
