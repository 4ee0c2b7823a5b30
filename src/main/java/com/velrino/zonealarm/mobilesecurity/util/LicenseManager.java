/*
 * Decides whether the app may run as licensed or in a trial, keeping license, trial and carrier
 * state in the shared preferences file so it survives restarts. It is a singleton that initialize
 * builds from the application context, and getInstance returns null until then. getLicenseStatus
 * checks the temporary-license flag, then the stored License, then the install time plus trial
 * duration, and isActive reduces that code to yes or no. Whether a trial is offered depends on a
 * resource flag and on the SIM carrier, which the constructor resolves and caches. Server checks
 * and referrer activation run through callbacks that update the same preferences or stop
 * protection features.
 */
package com.velrino.zonealarm.mobilesecurity.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.License;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.activation.ActivationManager;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback2;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.services.target26.ForegroundServiceTargetO;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;
import com.velrino.zonealarm.mobilesecurity.VendorTokenRegistrar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.megafon.antivzlom.R;

public class LicenseManager {

  private static final String logTag = "f";
  /**
   * 168 hours is seven days; defaultTrialHours is the value isTrialExpired stores when no duration
   * has been saved yet.
   */
  public final int trialHours = 168;
  public final int defaultTrialHours = 168;
  /**
   * Set only by initialize, and each call replaces it.
   */
  private static LicenseManager instance;
  private Context context;
  private SharedPreferences preferences;
  /**
   * SIM operator codes forming the premium carrier group; with flag 1 set, a match here makes
   * isTrialAvailable false.
   */
  public static List<String> specialCarriers = new ArrayList<>(
      Arrays.asList("52501", "52507", "52502"));
  /**
   * Second carrier group, checked the same way as specialCarriers and with the same effect on
   * trial availability.
   */
  public static List<String> trialCarriers = new ArrayList<>(
      Arrays.asList("52001", "52003"));
  /**
   * After the constructor this is never null: it holds a code from one of the two lists, or an
   * empty string when none matched.
   */
  private String currentSpecificCarrier;

  private LicenseManager(Context context) {
    this.context = context;
    preferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
    // Must run after preferences is assigned, because updateSpecificCarrier both reads and writes
    // it.
    updateSpecificCarrier();
  }

  public static void initialize(Context context) {
    // The application context keeps the singleton from holding an Activity; a second call re-reads
    // preferences and the carrier.
    instance = new LicenseManager(context.getApplicationContext());
  }

  public static LicenseManager getInstance()  {
    return instance;
  }

  // 0 valid license, 1 trial running, 2 trial expired, 3 license not valid,
  // 4 temporary license, 5 no license and no trial
  public int getLicenseStatus() {
    // The temporary-license flag takes priority over everything else, even a stored valid license
    // or an expired trial.
    if (preferences.getBoolean(PreferenceKeys.tempLicenseStateKey, false)) {
      return 4;
    }
    // A null result means no license is stored, which moves the decision to the trial checks.
    License license = License.load(context);
    if (license != null) {
      if (license.isValid()) {
        return 0;
      } else {
        return 3;
      }
    }
    else if (isTrialAvailable()) {
      // Reached only without a stored license and with a trial on offer; isTrialExpired may save
      // the default duration as a side effect.
      if (isTrialExpired()) {
        return 2;
      } else {
        return 1;
      }
    } else {
      return 5;
    }
  }

  public boolean isActive() {
    // Active covers a valid license, a running trial or a temporary license.
    int licenseStatus = getLicenseStatus();

    switch (licenseStatus) {
      case 0:
      case 1:
      case 4:
        return true;
      case 5:
      case 3:
      case 2:
        return false;
    }
    return true;
  }

  /**
   * Prepares local state for a newly activated license: removes the old license, ends any trial
   * and asks for the tutorial followed by a scan.
   */
  public void activate() {
    // Remove old license
    License.clear(context);

    SharedPreferences.Editor editor = preferences.edit();

    // Zero the trial duration when a trial is available
    if (LicenseManager.getInstance().isTrialAvailable()) {
      // A duration of zero makes installTime + 0 fall before the current time, so isTrialExpired
      // reports the trial as over from now on.
      editor.putLong(PreferenceKeys.trialDurationKey, 0);
    }

    editor.putBoolean(PreferenceKeys.shouldShowTutorialKey, true);
    editor.putBoolean(PreferenceKeys.startScanAfterTutorialKey, true);
    // commit writes synchronously, so all three values are stored before the method returns.
    editor.commit();
  }

  public String getTrialEndDate() {
    long installTimeInSec = preferences.getLong(PreferenceKeys.installTimeKey, -1);
    long trialDurationInSec = preferences.getLong(PreferenceKeys.trialDurationKey, -1);
    // Either value missing means no end date can be computed, and the caller gets null.
    if (installTimeInSec == -1 || trialDurationInSec == -1) {
      AppLogger.error("Error in getDaysLeftToTrial, returning null");
      return null;
    }

    Date date = new Date();
    // Both values are in seconds and Date needs milliseconds, e.g. install 1,000,000 s plus
    // 604,800 s gives 1,604,800,000 ms.
    date.setTime((installTimeInSec + trialDurationInSec) * 1000);
    // Formatted with the device's locale date format, not a fixed pattern.
    return DateFormat.getDateFormat(context).format(date);
  }

  public boolean isTrialExpired() {
    long installTimeInSec = preferences.getLong(PreferenceKeys.installTimeKey, -1);
    long trialDurationInSec = preferences.getLong(PreferenceKeys.trialDurationKey, -1);
    // save trial default if it is not set yet
    if (trialDurationInSec == -1) {
      // Saved without force, and 168 * 3600 = 604,800 seconds is used locally so this call returns
      // the same result the stored value would give.
      setTrialHours(defaultTrialHours, false);
      trialDurationInSec = defaultTrialHours * 60 * 60;
    }
    // Seconds are compared with seconds. If startTrial never stored an install time, -1 + 604,799
    // is far below the current epoch seconds, so the trial reads as expired.
    return installTimeInSec + trialDurationInSec < System.currentTimeMillis() / 1000;
  }

  public boolean isTrialStarted(){
    // Reads a separate boolean preference that defaults to false, not the install time written by
    // startTrial.
    return preferences.getBoolean(PreferenceKeys.trialDurationFromServerKey,false);
  }

  public void startTrial() {
    // Only the first call records a start time, so repeated calls cannot move the trial end
    // forward.
    if (preferences.getLong(PreferenceKeys.installTimeKey, -1) != -1) {
      return;
    }
    preferences.edit().putLong(PreferenceKeys.installTimeKey, System.currentTimeMillis() / 1000).commit();
  }

  public void setTrialHours(int hours, boolean force) {
    long trialDurationInSec = preferences.getLong(PreferenceKeys.trialDurationKey, -1);
    // Without force an already saved duration is kept; with force it is overwritten.
    if (!force && trialDurationInSec != -1){
      return;
    }
    // Hours are stored as seconds, e.g. 168 becomes 604,800.
    preferences.edit().putLong(PreferenceKeys.trialDurationKey, hours * 60 * 60).commit();
  }
  public long getTrialDuration(){
    long trialDurationInSec = preferences.getLong(PreferenceKeys.trialDurationKey, -1);
    // Seconds, or -1 when nothing has been stored yet.
    return trialDurationInSec;
  }

  /**
   * Activates in the background with a code saved from the install referrer, sends the result as
   * an analytics event, and removes the code whether activation succeeds or fails, so each stored
   * code is tried only once.
   */
  public void registerFromInstallReferrer(final Tracker tracker) {
    String key = preferences.getString(PreferenceKeys.activationCodeFromInstallKey, null);
    if (key != null && !key.isEmpty()) {
      AppLogger.info("Starting register in background for license key");
      // The editor is created before the asynchronous call, and whichever callback runs commits
      // through it.
      final SharedPreferences.Editor editor = preferences.edit();
      ActivationManager.getInstance().activateWithOtp(key, new ActivationCallback2() {
        @Override
        public void onSuccess() {
          AppLogger.info("registerFromInstallReferrerIfNeeded() - onSuccess()");
          // Success. Remove from prefs
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Subscription")
              .setAction("Activation Code From Referrer Success")
              .build());
          // The key is removed only inside the callbacks, so if the process dies mid-request the
          // code stays stored for a later attempt.
          editor.remove(PreferenceKeys.activationCodeFromInstallKey);
          editor.commit();
          // Start protection
          VendorTokenRegistrar.startProtection(context);

          preferences.getString(PreferenceKeys.partnerIdKey, null);
          try {
            // Any exception here is logged and swallowed, so it cannot undo an activation that has
            // already succeeded.
            AppUtils.getInstance().isFlagSet();
          } catch (Exception e) {
            AppLogger.error("Error while trying to get registration key", e);
          }
        }

        @Override
        public void onError(int error) {
          AppLogger.info("registerFromInstallReferrerIfNeeded() - onFail()");
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Subscription")
              .setAction("Activation Code From Referrer Failed")
              .build());
          // Remove from prefs
          editor.remove(PreferenceKeys.activationCodeFromInstallKey).commit();
        }
      });
    } else {
      // No code, or an empty one, means there is nothing to activate.
      AppLogger.info("No key in sp");
    }
  }

  public boolean isTrialAvailable() {
    // A trial needs the build's hasTrial resource to be true and the cached carrier to be outside
    // both carrier groups.
    return context.getResources().getBoolean(R.bool.hasTrial) && !isSpecialCarrier();
  }
  private void updateSpecificCarrier() {
    currentSpecificCarrier = preferences.getString(PreferenceKeys.specificCarrierKey, null);
    // Any stored value, even an empty string, counts as already resolved, so the first result is
    // reused for as long as the preference exists.
    if(currentSpecificCarrier!= null){
      AppLogger.info("updateSpecificCarrier() - currentSpecificCarrier is already: " +
          currentSpecificCarrier);
      return;
    }
    boolean saved = false;
    String simOperatorNumber  = AppUtils.getInstance().getSimOperator();
    if (simOperatorNumber != null) {
      if (LicenseManager.specialCarriers.contains(simOperatorNumber) || LicenseManager.trialCarriers.contains(simOperatorNumber)) {
        AppLogger.info( "Saving " + simOperatorNumber + " as specific carrier");
        currentSpecificCarrier = simOperatorNumber;
        preferences.edit().putString(PreferenceKeys.specificCarrierKey, simOperatorNumber).commit();
        saved = true;
      } else {
        AppLogger.info("simOperatorNumber is " + simOperatorNumber + ", saving empty");
      }
    } else {
      AppLogger.info("simOperatorNumber is null, saving empty");
    }
    // A null or unlisted operator is stored as an empty string, which marks the carrier as
    // resolved on later starts.
    if(!saved){
      currentSpecificCarrier = "";
      preferences.edit().putString(PreferenceKeys.specificCarrierKey, "").commit();
    }
  }

  public boolean isSpecialCarrier() {
    return isPremiumCarrier() || isTrialCarrier();
  }
  // Is the carrier premium
  public boolean isPremiumCarrier(){
    // Being in the list is not enough: ZaApplication.hasFlag(1) must also be true.
    return specialCarriers.contains(currentSpecificCarrier) && ZaApplication.hasFlag(1);
  }
  // Is the carrier trial
  public boolean isTrialCarrier(){
    return trialCarriers.contains(currentSpecificCarrier) && ZaApplication.hasFlag(1);
  }

  public void updateLicense(final Context context) {
    AppLogger.info("updateLicense - start");
    // Check license
    final SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
    // Temporary license: the stored temporary key is checked with the server, and only an explicit
    // FALSE clears the flag and key, so getLicenseStatus stops returning 4. A null result leaves
    // both in place.
    if (prefs.getBoolean(PreferenceKeys.tempLicenseStateKey, false)) {
      String tempLicense = prefs.getString(PreferenceKeys.tempLicenseKey, "0");
      ServerApi.getInstance().checkLicenseKey(tempLicense, new ActivationCallback() {
        @Override
        public void onResult(Boolean isValid) {
          if (isValid != null && isValid == Boolean.FALSE) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PreferenceKeys.tempLicenseStateKey, false).remove(PreferenceKeys.tempLicenseKey);
            editor.commit();
          }
        }
      });
    } else {
      // Otherwise ActivationManager refreshes the license, and an error turns off the foreground
      // service, the SDK and URL filtering, while success does nothing further.
      ActivationManager.getInstance().updateLicense(new ActivationCallback2() {
        @SuppressLint("NewApi")
        @Override
        public void onError(int errorCode) {
          // No valid license - stop protection
          if(AppUtils.getSdkVersion() >= Build.VERSION_CODES.O){
            ForegroundServiceTargetO.stopService(context);
          }
          GallarixSdkManager.getInstance().setSdkEnabled(false);
          UrlFilteringManager.getInstance().noLicenseStopFunctionality("License update");
        }

        @Override
        public void onSuccess() {
        }
      }, true);
    }
  }

  /**
   * Gets a descriptive name for the device.
   *
   * @return Device name and the first four characters of the device id
   */
  public String getDeviceInfo() {
    String deviceName = LicenseManager.getDeviceName();
    // Needs a device id of at least four characters; a shorter one makes substring throw.
    return deviceName + " (" + DeviceIdProvider.getDeviceId(context).substring(0, 4) + ")";
  }

  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String modelPrefix;
    String name = capitalizeWords(manufacturer);
    String model = Build.MODEL;

    // Case-sensitive: with maker "acme" and model "X1" the name is "Acme X1", but model "acme X1"
    // starts with the maker, so only "Acme" is returned and the model is left out.
    if (model.startsWith(manufacturer)) {
      modelPrefix = null;
    } else {
      modelPrefix = name;
      name += " " + model;
    }

    // In practice this triggers only when the manufacturer is empty: every model starts with an
    // empty string, so the model is skipped and name stays empty.
    if (org.apache.commons.lang3.StringUtils.isEmpty(name) &&
        ((modelPrefix == null) || org.apache.commons.lang3.StringUtils.isEmpty(model))) {
      String message = "Device Name is empty!";
      // The exception goes to Crashlytics only when that reporting is enabled; the error is logged
      // in every case.
      if (AppUtils.isCrashlyticsEnabled()) {
        Exception e = new Exception(message);
        com.crashlytics.android.Crashlytics.logException(e);
      }
      AppLogger.error(message);
    }

    return name;
  }

  /**
   * Capitalizes the first letter of words in the given string, keeping the existing spacing.
   *
   * @param string Incoming string
   * @return String with first letter of each word capitalized
   */
  private static String capitalizeWords(String string) {
    // Null or empty input is returned unchanged.
    if (org.apache.commons.lang3.StringUtils.isEmpty(string)) {
      return string;
    }

    char[] array = string.toCharArray();

    StringBuilder builder = new StringBuilder();
    // Uppercases the first letter after whitespace, skipping other characters, e.g. "  hello-world
    // 9x" becomes "  Hello-world 9X", and the hyphen does not start a new word.
    boolean foundWordSeparator = true;  // Start with 1st character
    for (char currentChar : array) {
      if (foundWordSeparator && Character.isLetter(currentChar)) {
        currentChar = Character.toUpperCase(currentChar);
        foundWordSeparator = false;
      } else if (Character.isWhitespace(currentChar)) {
        foundWordSeparator = true;
      }
      builder.append(currentChar);
    }

    return builder.toString();
  }
}
