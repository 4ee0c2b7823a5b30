package com.gallarix.core.detection.properties;

import com.gallarix.core.common.utils.PropertiesUtils;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new PropertiesSource, which reads the settings itself; PropertiesUtils is not needed for it.
 */
public final class PropertiesSourceFactory implements Factory<PropertiesSource> {
    private final Provider<PropertiesUtils> propertiesUtilsProvider;

    public PropertiesSourceFactory(Provider<PropertiesUtils> propertiesUtilsProvider) {
        this.propertiesUtilsProvider = propertiesUtilsProvider;
    }

    @Override
    public PropertiesSource get() {
        return new PropertiesSource();
    }

    public static PropertiesSourceFactory create(Provider<PropertiesUtils> propertiesUtilsProvider) {
        return new PropertiesSourceFactory(propertiesUtilsProvider);
    }
}
