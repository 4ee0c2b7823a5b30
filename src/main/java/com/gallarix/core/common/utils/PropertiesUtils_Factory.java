package com.gallarix.core.common.utils;

import android.content.res.Resources;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new PropertiesUtils; it reads the system properties itself, so the resources are not needed.
 */
public final class PropertiesUtils_Factory implements Factory<PropertiesUtils> {
    private final Provider<Resources> resourcesProvider;

    public PropertiesUtils_Factory(Provider<Resources> resourcesProvider) {
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public PropertiesUtils get() {
        return new PropertiesUtils();
    }

    public static PropertiesUtils_Factory create(Provider<Resources> resourcesProvider) {
        return new PropertiesUtils_Factory(resourcesProvider);
    }
}
