package com.gallarix.core.injection;

import android.content.res.Resources;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Supplies the app package's resources.
 */
public final class PackageResourcesModule implements Factory<Resources> {
    private final CoreModule component;
    private final Provider<Resources> resourcesProvider;

    public PackageResourcesModule(CoreModule component, Provider<Resources> resourcesProvider) {
        this.component = component;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public Resources get() {
        return resourcesProvider.get();
    }

    public static PackageResourcesModule create(CoreModule component,
                                                Provider<Resources> resourcesProvider) {
        return new PackageResourcesModule(component, resourcesProvider);
    }
}
