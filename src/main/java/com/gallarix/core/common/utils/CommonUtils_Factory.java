package com.gallarix.core.common.utils;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new CommonUtils.
 */
public final class CommonUtils_Factory implements Factory<CommonUtils> {
    private final Provider<Context> contextProvider;

    public CommonUtils_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public CommonUtils get() {
        return new CommonUtils(contextProvider.get());
    }

    public static CommonUtils_Factory create(Provider<Context> contextProvider) {
        return new CommonUtils_Factory(contextProvider);
    }
}
