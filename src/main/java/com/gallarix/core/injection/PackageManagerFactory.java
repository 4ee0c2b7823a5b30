/*
 * Hands out the PackageManager that CoreModule.packageManager() returns, rejecting null on every
 * call. A static proxy applies the same check without needing a factory instance.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.pm.PackageManager;

import dagger.internal.Factory;

public final class PackageManagerFactory implements Factory<PackageManager> {
  private final CoreModule component;

  public PackageManagerFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public PackageManager get() {
    return provide();
  }

  public PackageManager provide() {
    // This null check is the only guard between the module and the code being injected.
    return checkNotNull(
        component.packageManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PackageManagerFactory create(CoreModule component) {
    return new PackageManagerFactory(component);
  }

  /**
   * Calls packageManager() on the module instance that is passed in and behaves exactly like
   * provide.
   */
  public static PackageManager proxyProvidePackageManager(CoreModule instance) {
    return checkNotNull(
        instance.packageManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
