/*
 * Builds an ApkBackupManager from five javax.inject providers, implementing Dagger's Factory so
 * the instance can be requested through get. Each get or create call reads all five providers
 * again and constructs a new manager. The arguments are passed in the manager's constructor order:
 * settings, feature flags, app list manager, upload status DAO and job enqueuer. newInstance only
 * wraps the providers and creates no manager yet. Any change to ApkBackupManager's constructor
 * parameters must be reflected here, in both the fields and the create call.
 */
package com.gallarix.core.app_manager;

import javax.inject.Provider;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.dao.ApkUploadStatusDao;
import dagger.internal.Factory;

public final class ApkBackupManagerFactory implements Factory<ApkBackupManager> {
  private final Provider<DeviceSettings> settingsProvider;

  private final Provider<FeatureFlags> featureFlagsProvider;

  private final Provider<AppListManager> appManagerProvider;

  private final Provider<ApkUploadStatusDao> uploadStatusStoreProvider;

  private final Provider<IJobEnqueue> jobEnqueuerProvider;

  public ApkBackupManagerFactory(Provider<DeviceSettings> settingsProvider, Provider<FeatureFlags> featureFlagsProvider, Provider<AppListManager> appManagerProvider, Provider<ApkUploadStatusDao> uploadStatusStoreProvider, Provider<IJobEnqueue> jobEnqueuerProvider) {  
    this.settingsProvider = settingsProvider;    
    this.featureFlagsProvider = featureFlagsProvider;    
    this.appManagerProvider = appManagerProvider;    
    this.uploadStatusStoreProvider = uploadStatusStoreProvider;    
    this.jobEnqueuerProvider = jobEnqueuerProvider;  }

  public ApkBackupManager create() {  
    return new ApkBackupManager(settingsProvider.get(), featureFlagsProvider.get(), appManagerProvider.get(), uploadStatusStoreProvider.get(), jobEnqueuerProvider.get());  }

  public static ApkBackupManagerFactory newInstance(Provider<DeviceSettings> settingsProvider, Provider<FeatureFlags> featureFlagsProvider, Provider<AppListManager> appManagerProvider, Provider<ApkUploadStatusDao> uploadStatusStoreProvider, Provider<IJobEnqueue> jobEnqueuerProvider) {  
    return new ApkBackupManagerFactory(settingsProvider, featureFlagsProvider, appManagerProvider, uploadStatusStoreProvider, jobEnqueuerProvider);  }

@Override
public ApkBackupManager get() {
  return create();
}
}
