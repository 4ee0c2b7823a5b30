/*
 * Builds an AppListManager from six javax.inject providers through Dagger's Factory interface.
 * Each get or create call reads every provider again and returns a new manager. The arguments must
 * follow the constructor's order: DeviceSettings, PackageManager, Utils, Context, the AppChangeDao
 * held in dataStoreProvider, and the AppListProcessorManager held in pathProvider. The provider
 * field names do not follow the types they supply, so the order of the arguments is what counts
 * when editing. newInstance only stores the providers.
 */
package com.gallarix.core.app_manager;

import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Provider;
import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.AppChangeDao;
import dagger.internal.Factory;

public final class AppListManagerFactory implements Factory<AppListManager> {
  private final Provider<DeviceSettings> settingsProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<Utils> utilsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AppChangeDao> dataStoreProvider;

  private final Provider<AppListProcessorManager> pathProvider;

  public AppListManagerFactory(Provider<DeviceSettings> settingsProvider, Provider<PackageManager> packageManagerProvider, Provider<Utils> utilsProvider, Provider<Context> contextProvider, Provider<AppChangeDao> dataStoreProvider, Provider<AppListProcessorManager> pathProvider) {  
    this.settingsProvider = settingsProvider;    
    this.packageManagerProvider = packageManagerProvider;    
    this.utilsProvider = utilsProvider;    
    this.contextProvider = contextProvider;    
    this.dataStoreProvider = dataStoreProvider;    
    this.pathProvider = pathProvider;  }

  public AppListManager create() {  
    return new AppListManager(settingsProvider.get(), packageManagerProvider.get(), utilsProvider.get(), contextProvider.get(), dataStoreProvider.get(), pathProvider.get());  }

  public static AppListManagerFactory newInstance(Provider<DeviceSettings> settingsProvider, Provider<PackageManager> packageManagerProvider, Provider<Utils> utilsProvider, Provider<Context> contextProvider, Provider<AppChangeDao> dataStoreProvider, Provider<AppListProcessorManager> pathProvider) {  
    return new AppListManagerFactory(settingsProvider, packageManagerProvider, utilsProvider, contextProvider, dataStoreProvider, pathProvider);  }

@Override
public AppListManager get() {
  return create();
}
}
