/*
 * Coordinates SMS scanning for the process. init creates the singleton and, only when the resource
 * flag marks SMS as supported, initializes the parser, query and database helpers; getInstance
 * returns null until init has run. startServices starts the observer service and arms a one-shot
 * alarm a day ahead. performScan starts the scan service with a trigger code and the first-scan
 * flag. Preferences drive the gating: the smishing-enabled flag and the disable type decide in
 * shouldScan which triggers may run. BackgroundListener switches between tearing these down and
 * restarting them.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanStateListener;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SmsManager
{
    private Context context;
    /**
     * Set once by init; later init calls keep the first context.
     */
    private static SmsManager instance;
    private SharedPreferences prefs;
    private ScanScheduler scheduler;
    private BackgroundListener listener;

    public static final String START_OBSERVER_INTENT_KEY = "com.velrino.zonealarm.mobilesecurity.sms.SmsManager.START_OBSERVER";
    public static final String BACKGROUND_SMS_SCAN_TIME = "com.velrino.zonealarm.mobilesecurity.sms.SmsManager.BACKGROUND_SMS_SCAN_TIME";
    public static final String SMS_SCAN_INTENT_TYPE_KEY = "com.velrino.zonealarm.mobilesecurity.sms.SmsManager.SCAN_TYPE";
    public static final String FIRST_SCAN_KEY = "com.velrino.zonealarm.mobilesecurity.sms.SmsManager.FIRST_SCAN";
    public static final String LAST_SMS_SCAN_TIME = "com.velrino.zonealarm.mobilesecurity.sms.LAST_SCAN_TIME";
    /**
     * Used only as a prefix in log messages.
     */
    private static final String TAG = "e";

    private SmsManager(Context context)
    {
        this.context = context;
        this.prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        scheduler = new ScanScheduler();
        listener = new BackgroundListener();
    }

    public static void init(Context context)
    {
        if (instance == null)
        {
            instance = new SmsManager(context);
        }

        // The singleton is created even when SMS is unsupported, so getInstance is non-null after
        // init either way.
        if (SmsPermissionHelper.isSmsSupported(context))
        {
            UrlSmsCursorParser.initInstance();
            SmsQuery.init(context);
            SmsDbHelper.init(context);
        }
        else
        {
            AppLogger.info("Application doesn't support sms permission. SmsManager is not initialize.");
        }
    }

    public static SmsManager getInstance()
    {
        return instance;
    }

    /**
     * Starts the sms content observer service and schedules the daily sms scan
     */
    public void startServices()
    {
        if (hasSmsPermission())
        {
            startObserverService();
            scheduler.scheduleDailyScan();
        }
        else
        {
            AppLogger.info("@startServices: No permissions, aborting");
        }
    }

    private void startObserverService()
    {
        Intent intent = new Intent(context, SmsStickyObserverHolder.class);
        // True only when content-change scans are currently allowed, so the service is told
        // whether to observe.
        intent.putExtra(START_OBSERVER_INTENT_KEY, shouldScan(2));
        // Starting the service depends on AppUtils.isInstallAllowed; otherwise the attempt is only
        // logged and, when enabled, reported to Crashlytics.
        if (AppUtils.isInstallAllowed())
        {
            context.startService(intent);
        }
        else
        {
            if (AppUtils.isCrashlyticsEnabled())
            {
                Crashlytics.logException(new Exception("Can't start Sms Observer's service - not safe"));
            }
            AppLogger.info("Can't start Sms Observer's service - not safe");
        }
    }

    /**
     * Stores when the daily alarm was armed, not when a scan ran; commit writes synchronously and
     * returns false if the write fails.
     */
    private void commitScanTime()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(BACKGROUND_SMS_SCAN_TIME, System.currentTimeMillis());
        if (!editor.commit())
        {
            AppLogger.error(TAG + ", commitScanTime: commit background file search failed");
        }
    }

    /**
     * Starts an sms scan through SmsIntentService if the current scan settings allow it
     *
     * @return true, if an scanning intent has successfully started, false otherwise
     */
    public boolean performScan(int triggeredBy) throws Exception
    {
        if (SmsPermissionHelper.isSmsSupported(context))
        {
            if (shouldScan(triggeredBy))
            {
                if (!hasSmsPermission())
                {
                    throw new Exception("Doesn't have permission to scan sms");
                }

                AppLogger.info("Performing scan - " + scanTypeName(triggeredBy));

                Intent intent = new Intent(context, SmsIntentService.class);
                intent.setAction("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.action.SmsIntentService");

                // Reads true until markFirstScanDone has stored false.
                intent.putExtra(FIRST_SCAN_KEY, isFirstScan());
                intent.putExtra(SMS_SCAN_INTENT_TYPE_KEY, triggeredBy);

                if (AppUtils.isInstallAllowed())
                {
                    context.startService(intent);
                }
                else
                {
                    if (AppUtils.isCrashlyticsEnabled())
                    {
                        Crashlytics.logException(new Exception("Can't start Sms Scan's service - not safe"));
                    }
                    AppLogger.info("Can't start Sms Scan's service - not safe");
                    return false;
                }

            }
            else
            {
                return false;
            }
        }
        else
        {
            AppLogger.info("Application doesn't support sms permission. Doesn't perform sms scan");
            return false;
        }

        return true;
    }

    private boolean hasSmsPermission()
    {
        return SmsPermissionHelper.hasReceiveSmsPermission(context);
    }

    public boolean hasCompletedFirstScan()
    {
        return !isFirstScan();
    }

    private boolean isFirstScan()
    {
        return prefs.getBoolean(FIRST_SCAN_KEY, true);
    }

    void markFirstScanDone()
    {
        // Writes only while the flag is still true, which spares repeated commits.
        if (isFirstScan())
        {
            prefs.edit().putBoolean(FIRST_SCAN_KEY, false).commit();
        }
    }

    /**
     * Keeps the saved link groups whose keys are still present among the inbox message ids.
     * Example: saved {a,b,c} against ids {a,c} gives delta {b} and returns {a,c}. When both sizes
     * are equal, the saved map is returned without a membership check. The returned map is the one
     * read from the database, trimmed in place.
     */
    public Map<String, SmsGroup> getUnsyncedSms()
    {
        if (SmsPermissionHelper.isSmsSupported(context))
        {
            Map<String, SmsGroup> savedUrls = SmsDbHelper.getInstance().readMessagesWithLinks();
            Set<String> allSmsIds = SmsQuery.getInstance().getAllSmsIds();

            if (allSmsIds.size() == savedUrls.size())
            {
                return savedUrls;
            }

            Map<String, SmsGroup> deltaUrls = new HashMap<>();

            for (String module : savedUrls.keySet())
            {
                if (!allSmsIds.contains(module))
                {
                    deltaUrls.put(module, savedUrls.get(module));
                }
            }

            // Removal runs in a second loop because removing keys while iterating keySet would
            // throw ConcurrentModificationException.
            for (String module : deltaUrls.keySet())
            {
                savedUrls.remove(module);
            }

            return savedUrls;
        }

        return new HashMap<>();
    }

    /**
     * Counts the inbox sms received up to the latest sms time stored in the sms db
     *
     * @return The number of inbox sms up to that time, 0 if sms isn't supported
     */
    public int getScannedSmsCount()
    {
        if (SmsPermissionHelper.isSmsSupported(context))
        {
            // getSmsCountBeforeTime returns -1 when its query fails, so the result can be -1 as
            // well as 0.
            long lastTimeScanned = SmsDbHelper.getLatestSmsTime(context);
            return SmsQuery.getInstance().getSmsCountBeforeTime(lastTimeScanned);
        }
        return 0;
    }

    void saveLastScanTime()
    {
        prefs.edit().putLong(LAST_SMS_SCAN_TIME, System.currentTimeMillis()).commit();
    }

    private void cancelScanAlarm()
    {
        Intent scheduleScanIntent = new Intent(context, BackgroundScanAlarmManager.AlarmReceiver.class);
        // Request code 3 and the receiver class must match scheduleDailyScan so this PendingIntent
        // matches the armed alarm; extras such as ALARM_TYPE are ignored in that match.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 3, scheduleScanIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    private void stopObserverService()
    {
        AppLogger.info("Stopping SMSService");
        Intent intent = new Intent(context, SmsStickyObserverHolder.class);
        // Stopping is requested by sending the same service the observer extra set to false.
        intent.putExtra(START_OBSERVER_INTENT_KEY, false);
        if (AppUtils.isInstallAllowed())
        {
            context.startService(intent);
        }
        else
        {
            if (AppUtils.isCrashlyticsEnabled())
            {
                Crashlytics.logException(new Exception("Can't stop Sms Observer's service - not safe"));
            }
            AppLogger.info("Can't stop Sms Observer's service - not safe");
        }

    }

    /**
     * Get the current scan type from the app prefs
     *
     * @return The current scan type
     */
    int getScanType()
    {
        // Defaults to 3 when no disable type is stored.
        return prefs.getInt(PreferenceKeys.smsSmishingDisableTypeKey, 3);
    }

    /**
     * Checks whether a scan triggered by the given trigger type is allowed by the current settings
     * (triggers: 1 scheduled, 2 content changed, 3 app opened, 4 user clicked)
     */
    private boolean shouldScan(int scanType)
    {
        // The flag defaults to true, so scans are unrestricted until disableBackground writes
        // false.
        if (prefs.getBoolean(PreferenceKeys.smsSmishingEnabledKey, true))
        {
            // If SmiSHing is enabled, scan no matter what
            return true;
        }

        // Type 1 blocks only scheduled scans, type 2 blocks only content-change scans, type 3
        // allows only user-clicked scans and type 4 blocks all of them. Example: type 3 with
        // trigger 3 (app opened) returns false.
        switch (getScanType())
        {
            case 1:
                return !(scanType == 1);
            case 2:
                return !(scanType == 2);
            case 3:
                return scanType == 4;
            case 4:
                return false;
            default:
                AppLogger.error("Unknown ScanType");
                return false;
        }
    }

    private void disableBackground()
    {
        // Mirrors shouldScan: it tears down only the sources that the disable type blocks.
        switch (prefs.getInt(PreferenceKeys.smsSmishingDisableTypeKey, 3))
        {
            case 1:
                cancelScanAlarm();
                break;
            case 2:
                stopObserverService();
                break;
            case 3:
            case 4:
                cancelScanAlarm();
                stopObserverService();
                break;
            default:
                break;
        }
        // The flag is cleared after teardown; from then on shouldScan applies the disable-type
        // rules.
        prefs.edit().putBoolean(PreferenceKeys.smsSmishingEnabledKey, false).commit();
    }

    private void enableBackground()
    {
        // The flag is set before startServices so that shouldScan(2) and shouldScan(1) pass and
        // both the observer and the alarm restart, provided permission is granted.
        prefs.edit().putBoolean(PreferenceKeys.smsSmishingEnabledKey, true).commit();
        startServices();
    }

    public BackgroundListener getBackgroundListener()
    {
        return listener;
    }

    private String scanTypeName(int type)
    {
        switch (type)
        {
            case 1:
                return "SCHEDULED";
            case 2:
                return "CONTENT_CHANGED";
            case 3:
                return "APP_OPENED";
            case 4:
                return "USER_CLICKED";
            default:
                return "Unfamiliar sms scan type";
        }
    }

    /**
     * Foreground disables background scanning; background re-enables it.
     */
    public class BackgroundListener implements ScanStateListener
    {
        @Override
        public void onForeground(Context context)
        {
            AppLogger.info("Disable sms background");
            disableBackground();
        }

        @Override
        public void onBackground(Context context)
        {
            AppLogger.info("Enable sms background");
            enableBackground();
        }
    }

    public class ScanScheduler
    {

        /**
         * Schedule a one-time sms scan a day from now
         */
        public void scheduleDailyScan()
        {
            // Uses an RTC alarm, which does not wake the device. 86400000 ms is 24 h, and
            // re-arming replaces the earlier alarm through FLAG_CANCEL_CURRENT on request code 3.
            if (shouldScan(1))
            {
                final Intent scheduleScanIntent = new Intent(context, BackgroundScanAlarmManager.AlarmReceiver.class);
                scheduleScanIntent.putExtra("com.velrino.zonealarm.mobilesecurity.services.ALARM_TYPE", 3);
                final PendingIntent pIntent = PendingIntent.getBroadcast(context, 3, scheduleScanIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                final long nextScanTime = System.currentTimeMillis() + 86400000L;
                alarm.set(AlarmManager.RTC, nextScanTime, pIntent);
                commitScanTime();
                AppLogger.info("Start sms scan loop");
            }
        }
    }
}
