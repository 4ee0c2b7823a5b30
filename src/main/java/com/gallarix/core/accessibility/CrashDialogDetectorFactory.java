/*
 * Builds a CrashDialogDetector from three javax.inject providers through Dagger's Factory
 * interface. Each get or create call reads every provider again and returns a new detector.
 */
package com.gallarix.core.accessibility;

import android.content.Context;

import javax.inject.Provider;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.preferences.DeviceSettings;
import dagger.internal.Factory;

public final class CrashDialogDetectorFactory implements Factory<CrashDialogDetector> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceSettings> settingsProvider;

  private final Provider<AppListManager> appManagerProvider;

  public CrashDialogDetectorFactory(Provider<Context> contextProvider, Provider<DeviceSettings> settingsProvider, Provider<AppListManager> appManagerProvider) {  
    this.contextProvider = contextProvider;    
    this.settingsProvider = settingsProvider;    
    this.appManagerProvider = appManagerProvider;  }

  public CrashDialogDetector create() {  
    return new CrashDialogDetector(contextProvider.get(), settingsProvider.get(), appManagerProvider.get());  }

  public static CrashDialogDetectorFactory newInstance(Provider<Context> contextProvider, Provider<DeviceSettings> settingsProvider, Provider<AppListManager> appManagerProvider) {  
    return new CrashDialogDetectorFactory(contextProvider, settingsProvider, appManagerProvider);  }

@Override
public CrashDialogDetector get() {
  return create();
}
}
