/*
 * Hands out the LocationManager from CoreModule.locationManager(). It checks for null on every
 * call and stores nothing except the module.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.location.LocationManager;

import dagger.internal.Factory;

public final class LocationManagerFactory implements Factory<LocationManager> {
  private final CoreModule component;

  public LocationManagerFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public LocationManager get() {
    return provide();
  }

  public LocationManager provide() {
    // A null from the module throws here instead of reaching the code being injected.
    return checkNotNull(
        component.locationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LocationManagerFactory create(CoreModule component) {
    return new LocationManagerFactory(component);
  }
}
