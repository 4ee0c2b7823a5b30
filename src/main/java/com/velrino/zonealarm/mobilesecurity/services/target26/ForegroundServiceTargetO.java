/*
 * Keeps a foreground service alive and retries its start when it fails to come up. startService
 * checks the running flag and the foreground/feature-flag gates, then startServiceWithRetry builds
 * the notification, launches the service with a "service_on" true extra and sets an alarm 10
 * seconds out. When the alarm fires, RetryReceiver starts again if the static running flag is
 * still false, counting attempts in shared preferences. onStartCommand reads the extra on a worker
 * thread and either enters the foreground (notification, connectivity receiver, SDK flag, running
 * = true) or tears all of that down. stopService sends a false extra along the same path.
 */
package com.velrino.zonealarm.mobilesecurity.services.target26;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.receivers.ConnectivityChangedReceiver;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.util.FeatureFlags;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;
import com.crashlytics.android.Crashlytics;

/**
 * Foreground service that keeps the app running.
 * Starting it also schedules an alarm that retries the start if the service isn't alive by then.
 */
public class ForegroundServiceTargetO extends Service
{

    /**
     * Built in startServiceWithRetry before the service starts and reused by startForegroundNow,
     * which rebuilds it only while it is still null, as after a sticky restart in a new process.
     */
    private static Notification notification;
    /**
     * Static, so it describes this process only: it reads false after a process restart until
     * startForegroundNow runs. It is set true as the last step of starting and false on stop or
     * destroy.
     */
    private static boolean running = false;
    /**
     * Milliseconds from scheduling until RetryReceiver checks the service, here 10 seconds.
     */
    private static long retryDelay = 10000L;
    /**
     * Shared by all instances: created on first register and set back to null on unregister, so
     * the next start gets a new receiver.
     */
    public static ConnectivityChangedReceiver receiver;

    /**
     * Alarm target scheduled by startServiceWithRetry. Each retry calls startService, which
     * schedules the next alarm, so retries chain until the service runs or the limit is reached.
     */
    public static class RetryReceiver extends BroadcastReceiver
    {
        /**
         * Preference key for the next attempt number, read as 1 when absent.
         */
        private static final String NUMBER_OF_RETRIES = "com.velrino.zonealarm.mobilesecurity.services.target26.ForegroundServiceTargetO.RetryReceiver.sp_number_of_retries";

        /**
         * Retries only while the running flag is false and the background-launch feature flag is
         * on; otherwise it logs and schedules nothing, which ends the chain.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, MODE_PRIVATE);
            int numberOfRetries = prefs.getInt(NUMBER_OF_RETRIES, 1);
            if (!isRunning())
            {
                if (FeatureFlags.getInstance().isBackgroundLaunchEnabled())
                {
                    // Counts 1, 2 and 3 are allowed. The count is stored incremented before each
                    // retry, so after the third retry the next alarm reads 4, resets the count to
                    // 1 and stops.
                    if (numberOfRetries <= 3)
                    {
                        AppLogger.info("Retry starting foreground service. Retry #" + numberOfRetries);
                        numberOfRetries++;
                        // commit writes synchronously, so the new count is stored before
                        // startService schedules the next alarm.
                        prefs.edit().putInt(NUMBER_OF_RETRIES, numberOfRetries).commit();
                        startService(context);
                    }
                    else
                    {
                        AppLogger.info("Stop retry starting the service - to many fails");
                        // Passing prefs makes resetRetryCount use it directly, so the null context
                        // is never touched.
                        resetRetryCount(null, prefs);
                    }
                }
                else
                {
                    AppLogger.info("Stop retry starting the service - start from background isn't supported (ff false)");
                }
            }
            else
            {
                // The count is left unchanged here; only hitting the limit or onDestroy resets it.
                AppLogger.info("Foreground service is alive - stop retry starting the service");
            }
        }


        /**
         * Sets the attempt number back to 1, using prefs when given and otherwise opening the same
         * preferences file from context; with both null nothing is written.
         */
        private static void resetRetryCount(Context context, SharedPreferences prefs)
        {
            if (prefs != null)
            {
                prefs.edit().putInt(NUMBER_OF_RETRIES, 1).commit();
            }
            else if (context != null)
            {
                context.getSharedPreferences(PreferenceKeys.preferencesFileName, MODE_PRIVATE).edit().putInt(NUMBER_OF_RETRIES, 1).commit();
            }
        }
    }


    public static boolean isRunning()
    {
        return running;
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        running = false;
        // Resets the retry count so a later start gets the full three retries again.
        RetryReceiver.resetRetryCount(getApplicationContext(), null);
        AppLogger.info("Foreground service has been destroyed");
    }


    /**
     * Proceeds only while the running flag is false. When a foreground start is required it always
     * starts; otherwise it starts only with the background-launch feature flag on. A null context
     * is logged and, when Crashlytics is ready, reported.
     */
    public static void startService(Context context)
    {
        // Start the service
        if (context != null)
        {
            if (!isRunning())
            {
                if (ServiceState.isForegroundRequired())
                {
                    AppLogger.info("Start foreground service");
                    startServiceWithRetry(context);
                }
                else
                {
                    AppLogger.info("Trying to start foreground service from the background");
                    if (FeatureFlags.getInstance().isBackgroundLaunchEnabled())
                    {
                        AppLogger.info("Background launch services FF is on");
                        startServiceWithRetry(context);
                    }
                }
            }
            else
            {
                AppLogger.info("Foreground service is running (no need to start it again)");
            }
        }
        else
        {
            String reason = "Failed to start foreground service - context is null";
            AppLogger.error(reason);
            if (AppUtils.getInstance().isCrashlyticsReady())
            {
                Crashlytics.logException(new Exception(reason));
            }
        }
    }


    /**
     * The notification is stored in the static field before startForegroundService, so the service
     * can reuse it instead of building its own.
     */
    private static void startServiceWithRetry(final Context context)
    {
        notification = ZaNotificationManager.createForegroundServiceNotification(context);
        Intent startIntent = new Intent(context, ForegroundServiceTargetO.class);
        startIntent.putExtra("service_on", true);
        context.startForegroundService(startIntent);

        /**
         * Create alarm (will go off to check the service is alive and eventually restart it)
         */
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent;
        Intent retryIntent = new Intent(context, RetryReceiver.class);
        // The fixed request code 100 and FLAG_UPDATE_CURRENT give the same PendingIntent on every
        // call, so setting the alarm replaces a pending one rather than adding a second.
        pendingIntent = PendingIntent.getBroadcast(context,
                100,
                retryIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A scheduling failure is only logged; the start request has already been sent.
        try
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryDelay, pendingIntent);
        }
        catch (Exception ex)
        {
            AppLogger.info("performStartingService, Exception has been thrown", ex);
        }

    }


    /**
     * Acts only while the running flag is true. The stop travels as a start command with
     * service_on false, which onStartCommand routes to stopForegroundNow.
     */
    public static void stopService(Context context)
    {
        // Stop the service
        if (isRunning())
        {
            AppLogger.info("Stop foreground service");
            if (context != null)
            {
                Intent stopIntent = new Intent(context, ForegroundServiceTargetO.class);
                stopIntent.putExtra("service_on", false);
                context.startService(stopIntent);
            }
            else
            {
                String reason = "Failed to stop foreground service - context is null";
                AppLogger.error(reason);
                if (AppUtils.getInstance().isCrashlyticsReady())
                {
                    Crashlytics.logException(new Exception(reason));
                }

            }
        }
        else
        {
            AppLogger.info("Do not stop foreground service from background (foreground service isn't alive anyway)");
        }

    }


    /**
     * Runs the start or stop on a new thread and returns START_STICKY, so the system may restart
     * the service later with a null intent; that case is treated as a start.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        Thread thr = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (intent != null)
                {

                    if (intent.getBooleanExtra("service_on", false))
                    {
                        AppLogger.info("onStartCommand - start");
                        startForegroundNow();
                    }
                    else
                    {
                        AppLogger.info("onStartCommand - stop");
                        stopForegroundNow();
                    }
                }
                else
                {
                    AppLogger.info("Start foreground service from sticky restart");
                    startForegroundNow();
                }
            }
        });
        thr.start();
        return START_STICKY;
    }


    private void startForegroundNow()
    {
        if (notification == null)
        {
            notification = ZaNotificationManager.createForegroundServiceNotification(getApplicationContext());
        }
        // Uses fixed notification id 7, paired with the notification built earlier or just above.
        startForeground(7, notification);
        registerConnectivityReceiver();
        GallarixSdkManager.getClient().setForegroundServiceRunning(true);
        // Set only after the receiver and the SDK flag are in place.
        running = true;

    }


    /**
     * Undoes startForegroundNow in reverse order, then removes the notification and stops the
     * service.
     */
    private void stopForegroundNow()
    {
        GallarixSdkManager.getClient().setForegroundServiceRunning(false);
        unregisterConnectivityReceiver();
        stopForeground(true);
        stopSelf();
        running = false;
    }


    /**
     * Registers the connectivity receiver for network changes
     */
    private void registerConnectivityReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Reuses the shared receiver when one already exists.
        if (receiver == null)
            receiver = new ConnectivityChangedReceiver();

        registerReceiver(receiver, filter);
    }


    /**
     * Stop ConnectivityReceiver if exist
     */
    private void unregisterConnectivityReceiver()
    {
        // The null check makes a second stop a no-op, and clearing the field lets the next start
        // create a fresh receiver.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
