/*
 * Schedules the next ARP scan through AlarmScheduler under the type "ARP_SERVICE". The delay is a
 * random 7 to 10 minutes, a fixed 20 minutes once the device has stayed on one Wi-Fi BSSID for an
 * hour, or a fixed hour for reason 1. updateNetworkTime writes the BSSID and the time it was first
 * seen to shared preferences, and shouldStopRandomizing reads them back.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.mitm;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import java.util.Random;

public class ArpScanScheduler {
	private static ArpScanScheduler instance;

	private AlarmScheduler alarmScheduler;

	private Random random;

	private Context context;

	private ArpScanScheduler(Context context) {
		this.context = context;
		// A new AlarmScheduler is built here, so its pending-type map starts empty for every
		// ArpScanScheduler.
		this.alarmScheduler = AlarmScheduler.create(context);
		this.random = new Random(System.currentTimeMillis());
	}

	public static ArpScanScheduler create(Context context) {
		instance = new ArpScanScheduler(context);
		return instance;
	}

	/**
	 * Only reasons 0 and 1 schedule anything; any other value drops through the switch silently.
	 * Both pass a relative delay and don't wake the device.
	 */
	public void scheduleScan(int reason) {
		switch (reason) {
			case 0:
				long interval = computeInterval();
				// Integer division floors the minutes, so 510000 ms is logged as 8.
				AppLogger.debug("Interval time = " + ((int) interval) / (1000 * 60) + " minutes");
				alarmScheduler.schedule(MitmIntentService.createPendingIntent(this.context, 5), "ARP_SERVICE", interval, false);
				break;
			case 1:
				alarmScheduler.schedule(MitmIntentService.createPendingIntent(this.context, 5), "ARP_SERVICE", (60 * 60 * 1000L), false);
				break;
		}
	}

	long computeInterval() {
		// The randomized branch is 420 s plus 0 to 180 s, which is 7 to 10 minutes; nextInt
		// returning 90 gives 1000 * (420 + 90) = 510000 ms.
		return (shouldStopRandomizing() ? 20L * 60L * 1000L : 1000L * (7L * 60L + random.nextInt(181)));
	}

	boolean shouldStopRandomizing() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);

		String lastNetwork = sharedPreferences.getString(PreferenceKeys.currentNetworkOngoingIdentifierKey, "no-wifi");
		CheckResult lastResult = CheckResult.getLast(this.context);
		// Randomizing stops only when the last check's BSSID equals the stored one and that
		// network was first stored at least 3,600,000 ms ago.
		if (lastResult != null && lastResult.getBssid() != null && lastResult.getBssid().equals(lastNetwork)) {
			// Same wifi conditions
			long lastTime = sharedPreferences.getLong(PreferenceKeys.currentNetworkOngoingTimeKey, 0);
			if ((System.currentTimeMillis() - lastTime) >= 1000 * 60 * 60) {
				// on the same network for at least one hour
				AppLogger.debug("Stop randomize intervals");
				return true;
			}
		}
		AppLogger.info("Randomize interval");

		return false;
	}

	public static void updateNetworkTime(CheckResult result, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
		// When the BSSID is the same, the first timestamp is kept so time on a network builds up.
		// A null or non-Wi-Fi result resets the stored values to "no-wifi" and 0. A Wi-Fi result
		// with a null BSSID changes nothing.
		if (result != null && result.isWifi()) {
			String bssid = sharedPreferences.getString(PreferenceKeys.currentNetworkOngoingIdentifierKey, "no-wifi");

			if (result.getBssid() != null && !result.getBssid().equals(bssid)) {
				AppLogger.info("Store new network time - " + result.getSsid());
				sharedPreferences.edit()
						.putString(PreferenceKeys.currentNetworkOngoingIdentifierKey, result.getBssid())
						.putLong(PreferenceKeys.currentNetworkOngoingTimeKey, System.currentTimeMillis())
						.commit();
			} else {
				AppLogger.debug(result.getSsid() + " network already known");
			}
		} else {
			AppLogger.info("Reset ongoing network's time");
			sharedPreferences.edit()
					.putString(PreferenceKeys.currentNetworkOngoingIdentifierKey, "no-wifi")
					.putLong(PreferenceKeys.currentNetworkOngoingTimeKey, 0)
					.commit();
		}
	}

	public void cancelScan() {
		alarmScheduler.cancel("ARP_SERVICE");
	}
}
