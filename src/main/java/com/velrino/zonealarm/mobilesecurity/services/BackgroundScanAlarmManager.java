/*
 * Schedules and handles the app's periodic background alarms. A singleton, built once by init with
 * a context and then reached through getInstance, holds the AlarmManager handle and the shared
 * preferences. It arms a daily repeating routine broadcast, and it tells registered listeners when
 * background scanning is switched on or off while saving that switch. The nested receiver gets
 * each alarm broadcast, reads an integer type extra and hands off to the routine check, the
 * file-search scheduler or the daily SMS scan. The routine check records its run time, which
 * triggerMissedRoutineAlarm later compares against a one-day period to re-arm an alarm that did
 * not arrive.
 */
package com.velrino.zonealarm.mobilesecurity.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanStateListener;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.velrino.zonealarm.mobilesecurity.services.filemonitoring.FileSearchScheduler;
import com.velrino.zonealarm.mobilesecurity.sms.SmsManager;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;

import java.util.HashSet;

public class BackgroundScanAlarmManager
{
	/**
	 * Static monitor shared by startAlarms, stopAlarms and the static isAlarmEnabled, so writing
	 * the enabled flag and reading it do not interleave.
	 */
	private static final Object lock = new Object ();
	/**
	 * Stays null until init runs; getInstance returns it as is.
	 */
	private static BackgroundScanAlarmManager instance;
	public static class AlarmReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// These two checks run before the intent is examined, so they happen for every
			// broadcast, including one with a null intent or an unknown type.
			if (LicenseManager.getInstance ().isTrialAvailable () && !LicenseManager.getInstance ().isTrialStarted ())
				ServerApi.getInstance ().getTrialDuration ();

			if(!UrlFilteringManager.getInstance().isOnpFeatureSupported())
            {
                UrlFilteringManager.getInstance().serviceIsNotSupportedStopFunctionality("Periodically");
            }

			if (intent == null)
			{
				AppLogger.error ("Alarm has been received with no intent");
				return;
			}
			// A missing extra yields -1, which falls to the default branch and is only logged;
			// type 1 is the value scheduleRoutine puts on the routine alarm.
			int type = intent.getIntExtra ("com.velrino.zonealarm.mobilesecurity.services.ALARM_TYPE", -1);
			switch (type)
			{
				case 1:
					handleRoutineCheck (context);
					break;

				case 2:
					FileSearchScheduler.onAlarmWake ();
					break;

				case 3:
					// The daily sms scan; startServices arms the next one.
					try {
						// The scan sits in a try so that an exception from it is logged and
						// startServices below still runs.
						SmsManager.getInstance ().performScan (1);
					} catch (Exception e) {
						AppLogger.error ("Daily sms scan failed", e);
					}
					SmsManager.getInstance ().startServices ();
					break;

				default:
					AppLogger.error ("Unfamiliar alarm type");
					break;
			}
		}

		private void handleRoutineCheck(Context context)
		{
			AppLogger.info ("Routine check received");

			// Stores the run time that timeUntilNextRoutineScan adds one day to; commit writes
			// synchronously, so the value is saved before the receiver returns.
			context.getSharedPreferences (PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).edit ()
				.putLong ("last_routine_scan_time", System.currentTimeMillis ()).commit ();

			// Only on Android 8.0 (API 26) and above
			if ((AppUtils.getSdkVersion () >= 26) && LicenseManager.getInstance ().isActive ())
			{
				LicenseManager.getInstance ().updateLicense (context);
			}

			AppLogger.info ("Schedule next routine check for 1 day");
		}
	}

	private final AlarmManager alarmManager;
	private final SharedPreferences preferences;
	private Context context;
	/**
	 * Listeners told of background and foreground switches; being a HashSet, adding the same
	 * object twice registers it once.
	 */
	private HashSet<ScanStateListener> listeners = new HashSet<>();

	/**
	 * Creates the singleton only on the first call; later calls keep the first context and ignore
	 * their own.
	 */
	public static void init (Context context)
	{
		if (instance == null)
			instance = new BackgroundScanAlarmManager (context);
	}

	public static BackgroundScanAlarmManager getInstance ()
	{
		return instance;
	}

	private BackgroundScanAlarmManager (Context context)
	{
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService (Context.ALARM_SERVICE);
		preferences = context.getSharedPreferences (PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
	}

	public void addListener (ScanStateListener listener)
	{
		listeners.add (listener);
	}

	/**
	 * Switches background scanning off by calling each listener's onForeground and then storing
	 * false under the enabled key.
	 */
	public void stopAlarms ()
	{
		synchronized (lock)
		{
			for (ScanStateListener listener : listeners)
				listener.onForeground (context);
			SharedPreferences sharedPref = context.getSharedPreferences (PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
			sharedPref.edit ().putBoolean (PreferenceKeys.backgroundScansEnabledKey, false).commit ();

			AppLogger.info ("Background alarms is OFF");
		}
	}

	/**
	 * Mirror of stopAlarms: calls each listener's onBackground and stores true under the same key.
	 */
	public void startAlarms ()
	{
		synchronized (lock)
		{
			for (ScanStateListener listener : listeners)
				listener.onBackground (context);
			SharedPreferences sharedPref = context.getSharedPreferences (PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
			sharedPref.edit ().putBoolean (PreferenceKeys.backgroundScansEnabledKey, true).commit ();

			AppLogger.info ("Background alarms is ON");
		}
	}

	/**
	 * Static, so it works before init; returns true when the flag has never been written.
	 */
	public static boolean isAlarmEnabled (Context context)
	{
		synchronized (lock)
		{
			SharedPreferences sharedPref = context.getSharedPreferences (PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
			return sharedPref.getBoolean (PreferenceKeys.backgroundScansEnabledKey, true);
		}
	}

	public void clearListeners ()
	{
		listeners.clear ();
		AppLogger.info ("Clear Background Scan Alarm Manager");
	}



// Routine alarm

	public void scheduleFirstRoutineAlarm ()
	{
		// The first-time flag defaults to true, so on a fresh install the routine alarm is armed
		// one hour (3600000 ms) ahead with a one-day repeat; the flag is then set false so later
		// calls do nothing.
		boolean isFirstTime = preferences.getBoolean ("first_time_routine_scan", true);
		if (isFirstTime == true)
		{
			AppLogger.info ("Schedule first routine alarm");
			scheduleRoutine (System.currentTimeMillis () + 3600000L);
			preferences.edit ().putBoolean ("first_time_routine_scan", false).commit ();
		}
	}

	public void triggerMissedRoutineAlarm ()
	{
		// With no recorded run the stored time is 0, so the result is far below zero and the alarm
		// fires. Example: last run at 08:00 yesterday and now 09:00 today gives 24 h minus 25 h,
		// that is minus one hour, so it triggers.
		if (timeUntilNextRoutineScan () <= 0)
		{
			AppLogger.info ("Routine alarm hasn't went off at the expected time. Trigger alarm now");
			// A trigger time of 0 lies in the past, so AlarmManager delivers the broadcast at once
			// and then repeats daily from there.
			scheduleRoutine (0);
		}
	}

	private void scheduleRoutine (long triggerTime)
	{
		AppLogger.info ("Schedule routine check (interval: " + triggerTime + ")");
		Intent intent = new Intent (context, AlarmReceiver.class);
		intent.putExtra ("com.velrino.zonealarm.mobilesecurity.services.ALARM_TYPE", 1);

		// Request code 1 with the same receiver intent names one PendingIntent, so each call
		// replaces the earlier routine alarm rather than adding a second; FLAG_UPDATE_CURRENT
		// refreshes its extras.
		PendingIntent alarmManagerIntent = PendingIntent.getBroadcast (context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC follows wall-clock time and does not wake the device; inexact repeating lets the
		// system batch the daily 86400000 ms interval.
		alarmManager.setInexactRepeating (AlarmManager.RTC, triggerTime, 86400000L, alarmManagerIntent);
	}

	/**
	 * Positive while the last routine run is less than a day old, zero or negative once a day has
	 * passed.
	 */
	private long timeUntilNextRoutineScan ()
	{
		long lastRoutineScanTime = preferences.getLong ("last_routine_scan_time", 0);
		long triggerTime = lastRoutineScanTime + 86400000L;
		return triggerTime - System.currentTimeMillis ();
	}
}
