/*
 * Hands out the Resources from CoreModule.resources(). The null check repeats on every get call
 * and nothing is cached.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.res.Resources;

import dagger.internal.Factory;

public final class ResourcesFactory implements Factory<Resources> {
  private final CoreModule component;

  public ResourcesFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public Resources get() {
    return provide();
  }

  public Resources provide() {
    // A null here throws with the standard provides-method message.
    return checkNotNull(
        component.resources(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ResourcesFactory create(CoreModule component) {
    return new ResourcesFactory(component);
  }
}
