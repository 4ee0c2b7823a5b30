/*
 * Captures one snapshot of the current connection's check: the network kind, its identifiers, an
 * encryption class, three flag values and a creation time in seconds. create picks a constructor
 * from the active network type. The Wi-Fi path resolves the SSID, finds the encryption from scan
 * results or saved configurations, and stores a WifiNetworkInfo record, after an asynchronous
 * location request when location permission is held. The latest result is cached in a static field
 * and kept as a serialized string in shared preferences through save, getLast and clear.
 * recordEvents turns a result into info and threat events.
 */
package com.velrino.zonealarm.mobilesecurity.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;
import com.velrino.zonealarm.mobilesecurity.wifidb.WifiInfoDatabase;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.DeviceIdProvider;
import com.velrino.zonealarm.mobilesecurity.util.LocationProvider;
import com.velrino.zonealarm.mobilesecurity.util.NetworkHelper;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;
import com.velrino.zonealarm.mobilesecurity.callbacks.LocationCallback;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;
import java.util.List;

import ru.megafon.antivzlom.R;

public class CheckResult implements Serializable {

	/**
	 * These are this class's own codes for networkType, compared only by isWifi. They are not the
	 * ConnectivityManager constants that create switches on.
	 */
	public static int MOBILE_NETWORK = 2;
	public static int WIFI_NETWORK = 3;
	/**
	 * In-memory copy of the last saved or loaded result, shared by all callers. getLast fills it
	 * lazily from preferences and clear resets it.
	 */
	private static CheckResult lastResult = null;
	private static String lastResultKey = "LastCheckResultKey";
	/**
	 * Set by resolveSsid when the name came from NetworkHelper rather than from WifiInfo.
	 */
	private boolean ssidFromFallback = false;
	private int networkType;
	private String bssid, ssid;
	/**
	 * Holds the 0/1/2 class from encryptionFromCode. It stays 0 for mobile results, because only
	 * the Wi-Fi constructor sets it.
	 */
	private int encryption;
	private CheckResultOptions flags;
	/**
	 * Seconds since the epoch, taken at construction. getAgeText measures elapsed time from it.
	 */
	private Long timestamp;
	/**
	 * Set only by the Wi-Fi constructor, so it stays null for mobile results, and isRssiValid
	 * treats null as valid.
	 */
	private Integer signalLevel;

	/**
	 * Shared base for both network constructors: it sets the flags and the creation time.
	 */
	private CheckResult(boolean wep, boolean wpa, boolean wpa2) {
		this.flags = new CheckResultOptions(wep, wpa, wpa2);
		timestamp = System.currentTimeMillis() / 1000;
	}

	private CheckResult(boolean wep, boolean wpa, boolean wpa2, Integer signalLevel, Context context) {
		this(wep, wpa, wpa2);

		// Detect if network is wifi
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Kept final because the location callback below reads its RSSI later.
		final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		this.networkType = WIFI_NETWORK;
		this.bssid = connectionInfo.getBSSID();

		this.ssid = resolveSsid(connectionInfo);

		// The raw code goes into the stored record, while the field keeps only the reduced class.
		final int wifiEncryption = getWifiEncryption(this.bssid, wifiManager, context);
		encryption = encryptionFromCode(wifiEncryption);
		
		// A record is saved only when both identifiers resolved. flags is always set by the base
		// constructor, so that check never fails.
		if (this.bssid != null && this.ssid != null && this.flags != null) {
			if (PermissionRequests.hasLocationPermission(context)) {
				AppLogger.info("LOCATION: asking for location");
				// The record is saved inside the callback, so it may be written after this
				// constructor returns. At that point it reads bssid, ssid and flags from this
				// instance.
				LocationProvider.requestLocation(context, new LocationCallback() {

						@Override
						public void onLocationResult(Location location) {
							if (location != null) {
								AppLogger.info("LOCATION: Has location for WDU...");
							}
							else {
								AppLogger.info("LOCATION: No location...");
							}

							try {
								WifiNetworkInfo network = new WifiNetworkInfo(WifiNetworkInfo.ENCRYPTION_OPEN, bssid, ssid, wifiEncryption,
										new EncryptionFlags(flags), location, connectionInfo.getRssi(), DeviceIdProvider.getDeviceId(context));
								WifiInfoDatabase.getInstance(context).save(network);
							}

							catch (IllegalStateException e)
							{
								AppLogger.error("Exception in CheckResult constructor: " + e.toString());
								Tracker tracker = ZaApplication.getTracker();
								if (tracker != null)
									tracker.send(new HitBuilders.EventBuilder().setCategory("CheckResult Constructor Exception").setAction("With Location Permission: " + e.toString()).build());
							}
						}
					});
			}
			else {
				try {
					AppLogger.info("LOCATION: Not asking for location");
					WifiNetworkInfo network = new WifiNetworkInfo(WifiNetworkInfo.ENCRYPTION_OPEN, this.bssid, this.ssid, wifiEncryption,
							new EncryptionFlags(this.flags), null, connectionInfo.getRssi(), DeviceIdProvider.getDeviceId(context));
					WifiInfoDatabase.getInstance(context).save(network);
				}
				catch (Exception e)
				{
					AppLogger.error("Exception in CheckResult constructor: " + e.toString());
					Tracker tracker = ZaApplication.getTracker();
					if (tracker != null)
						tracker.send(new HitBuilders.EventBuilder().setCategory("CheckResult Constructor Exception").setAction("Without Location Permission: " + e.toString()).build());
				}
			}
		}

		// Set after the database work, so the callback above does not see it. The record uses the
		// RSSI from connectionInfo instead.
		this.signalLevel = signalLevel;
	}

	/**
	 * A mobile result has no BSSID and uses the operator name as its SSID. recordEvents therefore
	 * identifies mobile threats by that name.
	 */
	private CheckResult(boolean wep, boolean wpa, boolean wpa2, TelephonyManager telephonyManager) {
		this(wep, wpa, wpa2);
		this.networkType = MOBILE_NETWORK;
		this.bssid = null;
		this.ssid = telephonyManager.getNetworkOperatorName();
	}

	/**
	 * Above SDK O (strictly greater, so O itself takes the plain path), the name comes from
	 * NetworkHelper when names are restricted or when WifiInfo reports the placeholder <unknown
	 * ssid>, and ssidFromFallback records that choice. In the other cases the quotes around the
	 * WifiInfo name are stripped, so a reported "Home" becomes Home.
	 */
	private String resolveSsid(WifiInfo connectionInfo) {

		String ssid = null;

		// Try to get ssid from wifi info
		if (AppUtils.getSdkVersion() > Build.VERSION_CODES.O) {
			if (NetworkHelper.getInstance().isNetworkNameRestricted()) {
				// use fallback
				ssid = NetworkHelper.getInstance().getNetworkName();
				ssidFromFallback = true;
				AppLogger.info("CheckResult - android O (wifi: " + ssid + ")");
			} else {
				ssid = connectionInfo.getSSID().replaceAll("\"", "");
				if ("<unknown ssid>".equals(ssid)) {
					// use fallback
					ssid = NetworkHelper.getInstance().getNetworkName();
					ssidFromFallback = true;
					AppLogger.info("CheckResult - android O, location permission granted but bssid isn't accessible (wifi: " + ssid + ")");
					if (AppUtils.isCrashlyticsEnabled())
						Crashlytics.logException(new Exception("User running Android > O and granted location permission but we can't get it's wifi"));
				} else {
					AppLogger.info("CheckResult - Android O, bssid accessible (wifi: " + ssid + ")");
				}
			}
		}
		// For SDK <=O, use wifi info
		else {
			ssid = connectionInfo.getSSID().replaceAll("\"", "");
			AppLogger.info("CheckResult (wifi: " + ssid + ")");
		}

		return ssid;
	}

	/**
	 * A threat is added when any of the three flags is set or the signal level is negative. For
	 * example, all flags false and a signalLevel of -60 make isRssiValid false, so the threat is
	 * added under the BSSID for Wi-Fi or the operator name for mobile.
	 */
	public void recordEvents(boolean recordInfo) {
		//create Info event for the ssid
		if (recordInfo)
			EventsDbHelper.getInstance().addInfoEvent(ssid);

		if (this.flags.hasAnyFlag() || !isRssiValid()) {
			AppLogger.info("Adding high network event...");

			String mac = "";
			if (isWifi()) {
				mac = this.bssid;
			} else {
				mac = this.ssid;
			}

			EventsDbHelper.getInstance().addNetworkThreat(1, this.ssid, mac);
		}
	}

	// Maps a wifi encryption code to 0 (unknown), 1 (none) or 2 (other)
	private int encryptionFromCode(int code) {

		// -1 is treated like ENCRYPTION_UNKNOWN.
		if ((code == WifiNetworkInfo.ENCRYPTION_UNKNOWN) || (code == -1))
			return 0;

		if (code == WifiNetworkInfo.ENCRYPTION_NONE)
			return 1;

		return 2;
	}

	/**
	 * With location permission, this finds the scan result whose BSSID equals the connected one
	 * and classifies it with WifiNetworkInfo.encryptionFromScan. It falls back to the
	 * saved-configuration lookup when no entry matches, the lists are unavailable, or permission
	 * is missing.
	 */
	private int getWifiEncryption(String bssid, WifiManager wifiManager, Context context) {
		if (PermissionRequests.hasLocationPermission(context)) {
			if (bssid == null || wifiManager==null)
				return WifiNetworkInfo.ENCRYPTION_UNKNOWN;

			// Match the connected BSSID against the scan results
			List<ScanResult> scanList = wifiManager.getScanResults();
			// Fetched only to check that connection info is available before the scan results are
			// used.
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (scanList != null && connectionInfo != null) {
				for (ScanResult result : scanList) {
					if (result != null) {
						if (bssid.equals(result.BSSID)) {
							int wifiEncryption = WifiNetworkInfo.encryptionFromScan(result);
							AppLogger.info("getWiFiEncryption - wifiEncryption: " + wifiEncryption);
							return wifiEncryption;
						}
					}
				}
			}

			AppLogger.debug("Probably location services is off");
			int wifiEncryption = getWifiEncryptionAlternate(bssid, wifiManager);
			return wifiEncryption;
		}

		AppLogger.info("Location is not approved, using alternate method");
		return getWifiEncryptionAlternate(bssid, wifiManager);

	}

	/**
	 * Only configurations whose status is CURRENT are examined, and the first one decides the
	 * answer. Any encrypted configuration is reported as ENCRYPTION_PSK whatever its key
	 * management, an open one as ENCRYPTION_NONE, and an undecidable one as ENCRYPTION_UNKNOWN.
	 */
	private int getWifiEncryptionAlternate(String bssid, WifiManager wifiManager) {

		if (bssid == null || wifiManager == null || wifiManager.getConfiguredNetworks() == null) {
			AppLogger.info("getWifiEncryptionAlternateMethod - no data");
			return WifiNetworkInfo.ENCRYPTION_UNKNOWN;
		}

		// get all the saved networks and go over them
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		for( WifiConfiguration config : configuredNetworks ){

			// if we can't get config
			if (config == null)
				continue;

			// if we're not connected to this network, go to next
			if( config.status != WifiConfiguration.Status.CURRENT  )
				continue;

			// get encryption
			Boolean encrypted = hasEncryption( config );

			// if we couldn't resolve result
			if (encrypted == null) {
				AppLogger.info("getWifiEncryptionAlternateMethod - null");
				return WifiNetworkInfo.ENCRYPTION_UNKNOWN;
			}

			// if we determined network is encrypted
			if (encrypted == true) {
				AppLogger.info("getWifiEncryptionAlternateMethod - true");
				return WifiNetworkInfo.ENCRYPTION_PSK;
			}

			// if we determined network is NOT encrypted
			if (encrypted == false) {
				AppLogger.info("getWifiEncryptionAlternateMethod - false");
				return WifiNetworkInfo.ENCRYPTION_NONE;
			}
		}

		// if we got here, we should be on an unknown network
		AppLogger.info("getWifiEncryptionAlternateMethod - no data");
		return WifiNetworkInfo.ENCRYPTION_UNKNOWN;
	}

	/**
	 * Returns null rather than false when the config is null, the SDK is below 18, or reading the
	 * bitset throws, so callers can tell unknown apart from open. A network counts as encrypted
	 * when the NONE key-management bit is clear.
	 */
	private Boolean hasEncryption( WifiConfiguration config ){

		AppLogger.info("hasEncryption()");

		if( config != null ){
			try {
				// if build is 18 or greater
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					boolean noneConfiguration = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
					AppLogger.info("noneConfiguration: " + noneConfiguration);
					return !noneConfiguration;
				} else
					AppLogger.warn("Build is lower than 18");
			} catch (Exception e) {
				AppLogger.error("hasEncryption Exception: " + e.toString());
			}
		}
		else
			AppLogger.info("config is null");

		return null;
	}

	/**
	 * commit writes synchronously before this result becomes the cached last result, so a later
	 * getLast sees it without reading preferences.
	 */
	public void save(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
		prefs.edit().putString(lastResultKey, AppUtils.getInstance().serialize(this)).commit();
		lastResult = this;
	}

	/**
	 * Returns null both when nothing is stored and when deserialization fails. The failure is
	 * logged instead of thrown.
	 */
	private static CheckResult loadFromPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
		String checkResultFromSharedPreferences = prefs.getString(lastResultKey, null);

		if (checkResultFromSharedPreferences == null) {
			AppLogger.info("checkResultFromSharedPreferences, no check result in sharedPreferences, returning null");
			return null;
		}

		try {
			CheckResult result = (CheckResult)AppUtils.getInstance().deserialize(checkResultFromSharedPreferences);
			return result;
		}
		catch (Exception e) {
			AppLogger.error("Error getting checkResultFromSharedPreferences", e);
			return null;
		}
	}

	/**
	 * When preferences hold nothing, the cache stays null and preferences are read again on the
	 * next call.
	 */
	public static CheckResult getLast(Context context) {
		if (lastResult == null) {
			lastResult = loadFromPrefs(context);
		}

		return lastResult;
	}

	/**
	 * Putting null removes the key, so loadFromPrefs finds nothing and getLast returns null until
	 * the next save.
	 */
	public static void clear(Context context) {
		lastResult = null;
		SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
		prefs.edit().putString(lastResultKey, null).commit();
	}

	public String getBssid() {
		return bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public Integer getSignalLevel() {
		return signalLevel;
	}

	public int getEncryption() {
		return encryption;
	}

	public boolean isWifi() {
		return this.networkType == WIFI_NETWORK;
	}

	public CheckResultOptions getOptions() {
		return flags;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * Compares the seconds elapsed since timestamp against thresholds from largest to smallest and
	 * returns the first label that matches. A month counts as four weeks, 2,419,200 s. For
	 * example, 90,000 s elapsed is more than one day (86,400 s) but not two, which gives the
	 * yesterday string. Exactly 120 s is not greater than two minutes, so it gives just_now.
	 */
	public String getAgeText(Context context) {
		Long currTimestamp = System.currentTimeMillis() / 1000;

		Long minuteSeconds = new Long(60);
		Long hourSeconds = 60 * minuteSeconds;
		Long daySeconds = 24 * hourSeconds;
		Long weekSeconds = 7 * daySeconds;
		Long monthSeconds = 4 * weekSeconds;

		if (currTimestamp > (timestamp + monthSeconds))
			return context.getString(R.string.more_than_month);

		if (currTimestamp > (timestamp + 3 * weekSeconds))
			return context.getString(R.string.more_than_three_weeks);

		if (currTimestamp > (timestamp + 2 * weekSeconds))
			return context.getString(R.string.more_than_two_weeks);

		if (currTimestamp > (timestamp + weekSeconds))
			return context.getString(R.string.more_than_one_week);

		if (currTimestamp > (timestamp + 6 * daySeconds))
			return context.getString(R.string.more_than_six_days);

		if (currTimestamp > (timestamp + 5 * daySeconds))
			return context.getString(R.string.more_than_five_days);

		if (currTimestamp > (timestamp + 4 * daySeconds))
			return context.getString(R.string.more_than_four_days);

		if (currTimestamp > (timestamp + 3 * daySeconds))
			return context.getString(R.string.more_than_three_days);

		if (currTimestamp > (timestamp + 2 * daySeconds))
			return context.getString(R.string.more_than_two_days);

		if (currTimestamp > (timestamp + daySeconds))
			return context.getString(R.string.yesterday);

		if (currTimestamp > (timestamp + 12 * hourSeconds))
			return context.getString(R.string.more_than_twelve_hours);

		if (currTimestamp > (timestamp + 2 * hourSeconds))
			return context.getString(R.string.more_than_few_hours);

		if (currTimestamp > (timestamp + 1 * hourSeconds))
			return context.getString(R.string.more_than_one_hour);

		if (currTimestamp > (timestamp + 50 * minuteSeconds))
			return context.getString(R.string.almost_one_hour);

		if (currTimestamp > (timestamp + 30 * minuteSeconds))
			return context.getString(R.string.about_half_hour);

		if (currTimestamp > (timestamp + 2 * minuteSeconds))
			return context.getString(R.string.few_minutes_ago);

		return context.getString(R.string.just_now);
	}

	/**
	 * Null counts as valid, as in mobile results. Any negative level is invalid, so -1 makes
	 * recordEvents add a threat.
	 */
	public boolean isRssiValid() {
		return (this.signalLevel == null || (this.signalLevel >= 0));
	}


	/**
	 * Switches on the ConnectivityManager type reported by AppUtils. Any other type logs a warning
	 * and returns null, so callers must handle null.
	 */
	public static CheckResult create(boolean wep, boolean wpa, boolean wpa2, Integer signalLevel, Context context) {
		int networkType = AppUtils.getInstance().getNetworkType();

		switch (networkType) {
			case ConnectivityManager.TYPE_MOBILE:
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				return new CheckResult(wep, wpa, wpa2, telephonyManager);
			case ConnectivityManager.TYPE_WIFI:
				return new CheckResult(wep, wpa, wpa2, signalLevel, context);
			default:
				if (AppUtils.isCrashlyticsEnabled())
					Crashlytics.logException(new Exception("Network is not WiFi/Mobile, returning null as Result"));

				AppLogger.warn("CheckResult createNewInstance - Network is not WiFi/Mobile, returning null");
				return null;
		}
	}

	public boolean isSsidFromFallback() {
		return ssidFromFallback;
	}

	/**
	 * A non-static inner class, so each instance refers to its enclosing result and is serialized
	 * along with it.
	 */
	public class CheckResultOptions implements Serializable {
		private boolean wep, wpa, wpa2;

		public CheckResultOptions(boolean wep, boolean wpa, boolean wpa2) {
			this.wep = wep;
			this.wpa = wpa;
			this.wpa2 = wpa2;
		}

		public boolean getWep() {
			return this.wep;
		}

		public boolean getWpa() {
			return this.wpa;
		}

		public boolean getWpa2() {
			return this.wpa2;
		}

		public boolean hasAnyFlag() {
			return this.wpa2 || this.wpa || this.wep;
		}
	}
}
