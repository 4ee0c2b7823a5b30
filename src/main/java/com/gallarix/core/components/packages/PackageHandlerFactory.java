package com.gallarix.core.components.packages;

import dagger.internal.Factory;

/**
 * Each get() builds a new NoOpPackageHandler, the SDK's package handler.
 */
public final class PackageHandlerFactory implements Factory<NoOpPackageHandler> {
    public PackageHandlerFactory() {
    }

    @Override
    public NoOpPackageHandler get() {
        return new NoOpPackageHandler();
    }

    public static PackageHandlerFactory create() {
        return new PackageHandlerFactory();
    }
}
