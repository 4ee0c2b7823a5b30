package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.ContentResolver;

import dagger.internal.Factory;

public final class ContentResolverFactory implements Factory<ContentResolver> {
  private final AppComponent component;

  public ContentResolverFactory(AppComponent component) {
    this.component = component;
  }

  @Override
  public ContentResolver get() {
    return provide();
  }

  public ContentResolver provide() {
    return checkNotNull(
        component.contentResolver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContentResolverFactory create(AppComponent component) {
    return new ContentResolverFactory(component);
  }
}
