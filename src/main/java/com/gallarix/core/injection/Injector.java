/*
 * Process-wide holder for two injection entry points. One is a DispatchingAndroidInjector for
 * services, stored on the singleton. The other is a ComponentInjector, stored statically, that the
 * static inject overloads use for services, workers, receivers and the notification listener. Both
 * must be set before any injection is requested, because the setters only replace a reference and
 * the getters return whatever is stored, including null.
 */
package com.gallarix.core.injection;

import android.app.Service;
import android.content.Context;

import com.gallarix.core.common.service_manager.BaseService;
import com.gallarix.core.common.work_manager.worker.BaseWorker;
import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.BluetoothReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.components.services.NotificationBlockListener;
import com.gallarix.core.injection.component.BluetoothComponentInjector;
import com.gallarix.core.injection.component.ComponentInjector;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;

public class Injector {

  private static Injector instance = null;
  private static final Object lock = new Object();
  private static ComponentInjector component;

  private Injector() {
  }

  /**
   * Checks again under the lock so that concurrent first callers still end up sharing one
   * instance.
   */
  public static Injector getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new Injector();
        }
      }
    }
    return instance;
  }

  /**
   * Stays null until setServiceInjector runs; InjectionService.injectService rejects that null.
   */
  DispatchingAndroidInjector<Service> serviceInjector;

  public AndroidInjector<Service> getServiceInjector() {
    return serviceInjector;
  }

  /** The component's injector of services (InjectionService asks for it in onCreate). */
  public static void setServiceInjector(DispatchingAndroidInjector<Service> injector) {
    getInstance().serviceInjector = injector;
  }

  /**
   * Must be called before any static inject, otherwise component is null and those calls throw
   * NullPointerException.
   */
  public static void setComponent(ComponentInjector cmp) {
    component = cmp;
  }

  public static void inject(Context context, BaseService obj) {
    component.inject(context, obj);
  }

  public static void inject(Context context, BaseWorker obj) {
    component.inject(context, obj);
  }

  public static void inject(Context context, ApkUpdateReceiver obj) {
    component.inject(context, obj);
  }

  public static void inject(Context context, ConnectivityChangeReceiver obj) {
    component.inject(context, obj);
  }

  /**
   * Requires the stored component to be a BluetoothComponentInjector; any other ComponentInjector
   * makes this cast throw ClassCastException.
   */
  public static void inject(Context context, BluetoothReceiver bluetoothReceiver) {
    ((BluetoothComponentInjector) component).inject(context, bluetoothReceiver);
  }

  public static void inject(Context context, NotificationBlockListener obj) {
    component.inject(context, obj);
  }
}
