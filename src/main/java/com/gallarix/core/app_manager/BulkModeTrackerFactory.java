/*
 * Builds a BulkModeTracker from settings and listener providers through Dagger's Factory
 * interface. Each call creates a new tracker, but the static counters are still shared across all
 * trackers.
 */
package com.gallarix.core.app_manager;

import javax.inject.Provider;
import com.gallarix.core.common.preferences.DeviceSettings;
import dagger.internal.Factory;

public final class BulkModeTrackerFactory implements Factory<BulkModeTracker> {
  private final Provider<DeviceSettings> settingsProvider;

  private final Provider<BulkModeListener> listenerProvider;

  public BulkModeTrackerFactory(Provider<DeviceSettings> settingsProvider, Provider<BulkModeListener> listenerProvider) {  
    this.settingsProvider = settingsProvider;    
    this.listenerProvider = listenerProvider;  }

  public BulkModeTracker create() {  
    return new BulkModeTracker(settingsProvider.get(), listenerProvider.get());  }

  public static BulkModeTrackerFactory newInstance(Provider<DeviceSettings> settingsProvider, Provider<BulkModeListener> listenerProvider) {  
    return new BulkModeTrackerFactory(settingsProvider, listenerProvider);  }

@Override
public BulkModeTracker get() {
  return create();
}
}
