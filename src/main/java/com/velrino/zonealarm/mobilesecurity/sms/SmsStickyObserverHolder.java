/*
 * Keeps a content observer on the SMS/MMS conversations provider while a stored preference says
 * so. Each start command runs on a new thread. An intent's START_OBSERVER extra is saved as the
 * run_observer flag, while a sticky restart with a null intent reuses the saved flag. When the
 * flag is true, the resolver and observer are created if missing and the observer is registered;
 * otherwise, and in onDestroy, it is unregistered.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

/**
 * Sticky service that keeps the SMS content observer registered while the stored flag says so.
 */

public class SmsStickyObserverHolder extends Service {

    private static final String TAG = SmsStickyObserverHolder.class.getSimpleName();
    private SmsChangeObserver smsObserver;
    private ContentResolver resolver;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        AppLogger.info(TAG + " - onStartCommand");
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                        PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
                //start or stop
                if (intent != null) {
                    // A missing extra stores false, so a start intent without it turns observing
                    // off.
                    prefs.edit().putBoolean(
                            "com.velrino.zonealarm.mobilesecurity.sms.SmsStickyService.run_observer",
                            intent.getBooleanExtra("com.velrino.zonealarm.mobilesecurity.sms.SmsManager.START_OBSERVER", false))
                            .commit();
                }
                boolean shouldRunObserver = prefs.getBoolean("com.velrino.zonealarm.mobilesecurity.sms.SmsStickyService.run_observer", false);
                if (shouldRunObserver) {
                    initializeService();
                } else {
                    stopObserving();
                }
            }
        });
        thr.start();
        // START_STICKY lets the system restart the service with a null intent, which then follows
        // the stored flag.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.info(TAG + " - onDestroy");
        stopObserving();
    }

    /**
     * Get context instance and register content observer to detect message status changes
     */
    protected void initializeService() {
        AppLogger.info("initializeService");
        initializeDependencies();
        registerSmsObserver();
    }

    private void initializeDependencies() {
        AppLogger.debug("initializeDependencies");
        // Both are created again when either one is missing.
        if (!hasDependencies()) {
            initializeResolver();
            initializeSmsObserver();
        }
    }

    private boolean hasDependencies() {
        return resolver != null && smsObserver != null;
    }

    protected void initializeSmsObserver() {
        AppLogger.debug("initializeSMSObserver");
        smsObserver = new SmsChangeObserver(getApplicationContext(), resolver);
    }

    protected void initializeResolver() {
        AppLogger.debug("initializeDependencies");
        resolver = getContentResolver();
    }

    private void registerSmsObserver() {
        AppLogger.debug("registerSMSContentObserver");
        // With notifyForDescendants true, changes under any conversation URI below this one are
        // reported.
        Uri uri = Uri.parse("content://mms-sms/conversations");
        // Runs on every start command with the flag set, registering the same observer object
        // again each time.
        resolver.registerContentObserver(uri, true, smsObserver);
    }

    protected void stopObserving() {
        unregisterSmsObserver();
    }

    private void unregisterSmsObserver() {
        // Unregisters only when both exist; the fields are kept, so a later start reuses the same
        // observer.
        if (hasDependencies()) {
            resolver.unregisterContentObserver(smsObserver);
        }
    }
}
