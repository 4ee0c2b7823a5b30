package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.location.LocationManager;

import dagger.internal.Factory;

public final class LocationManagerFactory implements Factory<LocationManager> {
  private final AppComponent component;

  public LocationManagerFactory(AppComponent component) {
    this.component = component;
  }

  @Override
  public LocationManager get() {
    return provide();
  }

  public LocationManager provide() {
    return checkNotNull(
        component.locationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LocationManagerFactory create(AppComponent component) {
    return new LocationManagerFactory(component);
  }
}
