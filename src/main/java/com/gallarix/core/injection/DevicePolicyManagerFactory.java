package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.app.admin.DevicePolicyManager;

import dagger.internal.Factory;

public final class DevicePolicyManagerFactory implements Factory<DevicePolicyManager> {
  private final AppComponent component;

  public DevicePolicyManagerFactory(AppComponent component) {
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

  public static DevicePolicyManagerFactory create(AppComponent component) {
    return new DevicePolicyManagerFactory(component);
  }
}
