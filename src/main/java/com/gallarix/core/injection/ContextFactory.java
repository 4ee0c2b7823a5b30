/*
 * Hands out the Context from CoreModule.context(), rejecting null on every call. The static proxy
 * does the same without needing a factory instance.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;

import dagger.internal.Factory;

public final class ContextFactory implements Factory<Context> {
  private final CoreModule component;

  public ContextFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public Context get() {
    return provide();
  }

  public Context provide() {
    return checkNotNull(
        component.context(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContextFactory create(CoreModule component) {
    return new ContextFactory(component);
  }

  /**
   * Runs the same null check on whichever CoreModule is passed in, so callers that have no factory
   * see the same behavior.
   */
  public static Context proxyProvideContext(CoreModule instance) {
    return checkNotNull(
        instance.context(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
