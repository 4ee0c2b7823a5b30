package com.gallarix.core.injection;

import static com.gallarix.dagger.internal.Preconditions.checkNotNull;

import android.app.Service;

import com.gallarix.dagger.android.AndroidInjector;

/**
 * Service that uses injection.
 */
public abstract class InjectionService extends Service {
  @Override
  public void onCreate() {
    injectService(this);
    super.onCreate();
  }

  public static void injectService(Service mtdService) {
    AndroidInjector<Service> serviceAndroidInjector = Injector.getInstance().getServiceInjector();
    checkNotNull(
        serviceAndroidInjector,
        "%s.serviceInjector() returned null",
        Injector.class);

    serviceAndroidInjector.inject(mtdService);
  }
}
