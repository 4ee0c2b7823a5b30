/*
 * Hands out the DevicePolicyManager that CoreModule.devicePolicyManager() returns. It caches
 * nothing and throws through checkNotNull whenever the module yields null.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.app.admin.DevicePolicyManager;

import dagger.internal.Factory;

public final class DevicePolicyManagerFactory implements Factory<DevicePolicyManager> {
  private final CoreModule component;

  public DevicePolicyManagerFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public DevicePolicyManager get() {
    return provide();
  }

  public DevicePolicyManager provide() {
    return checkNotNull(
        component.devicePolicyManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DevicePolicyManagerFactory create(CoreModule component) {
    return new DevicePolicyManagerFactory(component);
  }
}
