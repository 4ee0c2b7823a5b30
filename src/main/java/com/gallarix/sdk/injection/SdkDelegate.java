package com.gallarix.sdk.injection;

import android.app.Service;
import android.content.BroadcastReceiver;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.sdk.logging.AndroidLogger;

import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Holds what the component hands the SDK as a whole: the receiver and service injectors and the
 * logger that becomes LogFacade's backend.
 */
public final class SdkDelegate {
    DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector;
    DispatchingAndroidInjector<Service> serviceInjector;
    Provider<AndroidLogger> sdkLogger;

    /** Sends the SDK's log calls to the component's logger. */
    void installLogger() {
        LogFacade.setBackend(sdkLogger.get());
    }
}
