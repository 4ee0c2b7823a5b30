package com.gallarix.sdk.injection;

import android.content.Context;

import com.gallarix.core.common.service_manager.BaseService;
import com.gallarix.core.common.work_manager.worker.BaseWorker;
import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.components.services.NotificationBlockListener;
import com.gallarix.sdk.SBMClientImpl;

/**
 * Entry point to the SDK's object graph. The first call builds one DaggerAppComponent for the
 * process from the application context, and installs the SDK logger as LogFacade's backend;
 * every call then fills the given object's members.
 */
public final class SdkInjector {
    private static AppComponent component;

    private SdkInjector() {
    }

    static synchronized AppComponent getComponent(Context context) {
        if (component == null) {
            component = DaggerAppComponent.builder()
                    .setCoreModule(new com.gallarix.core.injection.CoreModule(context.getApplicationContext()))
                    .build();
            SdkDelegate delegate = new SdkDelegate();
            component.inject(delegate);
            delegate.installLogger();
            com.gallarix.core.injection.Injector.setServiceInjector(delegate.serviceInjector);
        }
        return component;
    }

    public static void inject(Context context, SBMClientImpl client) {
        getComponent(context).inject(client);
    }

    public static void inject(Context context, BaseWorker worker) {
        getComponent(context).inject(worker);
    }

    public static void inject(Context context, BaseService service) {
        getComponent(context).inject(service);
    }

    public static void inject(Context context, NotificationBlockListener listener) {
        getComponent(context).inject(listener);
    }

    public static void inject(Context context, ConnectivityChangeReceiver receiver) {
        getComponent(context).inject(receiver);
    }

    public static void inject(Context context, ApkUpdateReceiver receiver) {
        getComponent(context).inject(receiver);
    }
}
