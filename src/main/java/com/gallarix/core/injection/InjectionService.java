/*
 * Base Service that fills its injected fields from the service injector held by Injector before
 * any other start-up runs in onCreate.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import android.app.Service;

import dagger.android.AndroidInjector;

/**
 * Service that uses injection.
 */
public abstract class InjectionService extends Service {
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate. Injector.setServiceInjector must already have run,
    // otherwise checkNotNull throws here.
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
