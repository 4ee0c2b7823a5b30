/*
 * Dagger factory that builds a new GeoLocationUtils on each get(), taking the context,
 * LocationManager and DeviceSettings from their providers at that moment. create is a static
 * shorthand for the constructor, and nothing is cached here.
 */
package com.gallarix.core.common.utils;

import android.content.Context;
import android.location.LocationManager;

import javax.inject.Provider;
import com.gallarix.core.common.preferences.DeviceSettings;
import dagger.internal.Factory;

public final class GeoLocationUtils_Factory implements Factory<GeoLocationUtils> {
  private final Provider<Context> contextProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<DeviceSettings> persistenceManagerProvider;

  public GeoLocationUtils_Factory(
      Provider<Context> contextProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<DeviceSettings> persistenceManagerProvider) {
    this.contextProvider = contextProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
  }

  @Override
  public GeoLocationUtils get() {
    return new GeoLocationUtils(
        contextProvider.get(), locationManagerProvider.get(), persistenceManagerProvider.get());
  }

  public static GeoLocationUtils_Factory create(
      Provider<Context> contextProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<DeviceSettings> persistenceManagerProvider) {
    return new GeoLocationUtils_Factory(
        contextProvider, locationManagerProvider, persistenceManagerProvider);
  }
}
