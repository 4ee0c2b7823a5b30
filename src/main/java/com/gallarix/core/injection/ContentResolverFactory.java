/*
 * Hands out the ContentResolver that CoreModule.contentResolver() returns. The null check runs
 * again on every get call, because only the module reference is stored.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.ContentResolver;

import dagger.internal.Factory;

public final class ContentResolverFactory implements Factory<ContentResolver> {
  private final CoreModule component;

  public ContentResolverFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public ContentResolver get() {
    return provide();
  }

  public ContentResolver provide() {
    // A null from the module throws here instead of reaching the code being injected.
    return checkNotNull(
        component.contentResolver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContentResolverFactory create(CoreModule component) {
    return new ContentResolverFactory(component);
  }
}
