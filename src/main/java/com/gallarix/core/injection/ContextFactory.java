package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;

import dagger.internal.Factory;

public final class ContextFactory implements Factory<Context> {
  private final AppComponent component;

  public ContextFactory(AppComponent component) {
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

  public static ContextFactory create(AppComponent component) {
    return new ContextFactory(component);
  }

  public static Context proxyProvideContext(AppComponent instance) {
    return checkNotNull(
        instance.context(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
