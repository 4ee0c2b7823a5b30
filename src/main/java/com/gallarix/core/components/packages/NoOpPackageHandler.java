/*
 * PackageHandler that stores nothing: both queries always return false, so no package counts as
 * restricted or known, and createIfNull has no effect. Every method except clear still rejects a
 * null package name.
 */
package com.gallarix.core.components.packages;

import kotlin.jvm.internal.Intrinsics;

/**
 * Empty implementation of the {@link PackageHandler} interface. No action is taken for all
 * API calls
 */
public final class NoOpPackageHandler implements PackageHandler {
    @Override
    public void clear() {
    }

    @Override
    public void addPackage(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
    }

    @Override
    public boolean isPackageRestricted(String packageName, boolean createIfNull) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        return false;
    }

    @Override
    public void removePackage(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
    }

    @Override
    public boolean hasPackage(String packageName) {
        // Returns false even right after addPackage with the same name, because addPackage keeps
        // nothing.
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        return false;
    }

}
