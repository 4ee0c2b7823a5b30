package com.gallarix.sdk.injection;

import android.app.Service;
import android.content.BroadcastReceiver;

import com.gallarix.sdk.logging.AndroidLogger;

import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Field setters for SdkDelegate.
 */
public final class DelegateInjector {
    private DelegateInjector() {
    }

    public static void injectBroadcastInjectors(SdkDelegate instance,
            DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector) {
        instance.broadcastReceiverInjector = broadcastReceiverInjector;
    }

    public static void injectServiceInjectors(SdkDelegate instance, DispatchingAndroidInjector<Service> serviceInjector) {
        instance.serviceInjector = serviceInjector;
    }

    public static void injectSdkLogger(SdkDelegate instance, Provider<AndroidLogger> sdkLogger) {
        instance.sdkLogger = sdkLogger;
    }
}
