/*
 * Owns the single SDK client, built with authorization and log callbacks. It runs initialization
 * with one timed retry and publishes the outcome through a subject returned by getObservable.
 * create(Context) must run before getInstance or getClient. init() starts an attempt, and the
 * authorization callback routes to success or to retryInit. Status and the persisted first-success
 * flag live in static fields. The lifecycle callbacks switch the SDK's detection settings between
 * enabled and disabled values.
 */
package com.velrino.zonealarm.mobilesecurity.sdksecurity;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.LifecycleListener;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanStateListener;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.crashlytics.android.Crashlytics;
import com.gallarix.sdk.SBMClient;
import com.gallarix.sdk.SBMEventResult;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import org.json.JSONArray;

import java.util.concurrent.TimeUnit;

public final class GallarixSdkManager implements ScanStateListener, LifecycleListener {
    private final SBMClient client;
    private final SharedPreferences preferences;
    private static final String GALLARIX_ID_TOKEN_AUTHENTICATION = "YOUR_GALLARIX_API_KEY";
    /**
     * Preference key for whether authorization has ever succeeded; read in the constructor and
     * written on the first success.
     */
    private static final String SHARED_PREFERENCES_AUTHENTICATION_SUCCESS_FIRST_TIME = "authentication_success_first_time";
    private static GallarixSdkManager instance;
    /**
     * Attempt counter for the current round: 1 before the first try, and reset to 1 after a round
     * fails.
     */
    private int initAttempts = 1;
    private Subject<Boolean> initSubject;
    private static boolean initSucceededBefore;

    public static final int INIT_STATUS_PENDING = 0;
    public static final int INIT_STATUS_INIT_SUCCEEDED = 1;
    public static final int INIT_STATUS_INIT_FAILED = -1;

    private static int initStatus;


    private GallarixSdkManager(Context context) {
        preferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        initSubject = BehaviorSubject.create();
        // Loaded once from preferences, so a success on an earlier launch counts from the start.
        initSucceededBefore = preferences.getBoolean(SHARED_PREFERENCES_AUTHENTICATION_SUCCESS_FIRST_TIME, false);
        initStatus = INIT_STATUS_PENDING;
        initAttempts = 1;
        client = createClient(context);
        setSdkEnabled(true);
    }

    public static GallarixSdkManager create(Context context) {
        instance = new GallarixSdkManager(context);
        return instance;
    }

    @Override
    public void init() {
        AppLogger.info("SDK init start, sdk version = " + client.getVersion());
        // Every attempt, retries included, resets the status to pending, so shouldTryInitAgain is
        // false while one is in flight.
        initStatus = INIT_STATUS_PENDING;
        client.initialize();
    }

    private SBMClient createClient(Context context) {
        return new SBMClient.Builder(context, GALLARIX_ID_TOKEN_AUTHENTICATION)
                .setAuthorizationCallback((success, sbmEventResult) -> onAuthorizationResult(success, sbmEventResult))
                .debug(false)
                .setLoggerCallback((level, message) -> onSdkLog(level, message))
                .build();
    }

    private void onAuthorizationResult(boolean authorizationSuccess, SBMEventResult sbmEventResult) {
        AppLogger.info(String.format("success %s, sbmEventResult %s", authorizationSuccess, sbmEventResult));
        if (authorizationSuccess) {
            onInitSuccess();
        } else {
            // First failure calls retryInit(1), which raises initAttempts to 2 and schedules
            // init() two seconds later. A second failure calls retryInit(2), which gives up, so
            // each round makes two attempts.
            retryInit(initAttempts);
        }
    }

    private static void onSdkLog(int logLevel, String message) {
        final String toLog = "SDK Log: " + message;
        // Levels 0, 1 and 2 map to info, warn and error; only errors also go to Crashlytics, and
        // only when it is enabled.
        switch (logLevel) {
            case 0:
                AppLogger.info(toLog);
                break;
            case 1:
                AppLogger.warn(toLog);
                break;
            case 2:
                AppLogger.error(toLog);
                if (AppUtils.isCrashlyticsEnabled()) {
                    Crashlytics.logException(new Exception(toLog));
                }
                break;
            default:
                AppLogger.warn("Error log - unknown sdk log level type");
        }
    }

    private void onInitSuccess() {
        AppLogger.info("sdk init succeeded, " + client.getVersion());
        initStatus = INIT_STATUS_INIT_SUCCEEDED;

        // Only the first recorded success writes the preference; later ones find the flag already
        // set.
        if (!isInitSucceededBefore()) {
            markInitSucceeded();
        }
        initSubject.onNext(true);
    }

    private void retryInit(int retryCount) {
        if (retryCount >= 2) {
            onInitFailed();
        } else {
            initAttempts++;
            // The delayed retry runs on an io scheduler thread, not on the thread that reported
            // the failure.
            Observable.timer(2L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(l -> onRetryTimer(l));
        }
    }

    private void onRetryTimer(Long aLong) {
        AppLogger.info("Try to initialize sdk again. Try number " + initAttempts);
        GallarixSdkManager.this.init();
    }

    private void onInitFailed() {
        AppLogger.info("SDK has failed to initialize (exceed max tries), " + client.getVersion());
        initStatus = INIT_STATUS_INIT_FAILED;
        // Resetting the counter gives a later init() call a fresh round of two attempts.
        initAttempts = 1;
        initSubject.onNext(false);
    }


    public static GallarixSdkManager getInstance() {
        return instance;
    }

    public static SBMClient getClient() {
        // Throws NullPointerException if create has not run, since getInstance then returns null.
        return getInstance().client;
    }

    public JSONArray getDetails() {
        return client.getDetails();
    }

    public static int getInitStatus() {
        return initStatus;
    }

    public boolean isInitSucceededBefore() {
        return initSucceededBefore;
    }

    private void markInitSucceeded() {
        preferences.edit().putBoolean(SHARED_PREFERENCES_AUTHENTICATION_SUCCESS_FIRST_TIME, true).commit();
        initSucceededBefore = true;
    }

    @Override
    public void onBackground(Context context) {
        setSdkEnabled(false);
    }

    @Override
    public void onForeground(Context context) {
        setSdkEnabled(true);
    }

    public void setSdkEnabled(boolean enabled) {
        AppLogger.debug("Sdk " + (enabled ? "enabled" : "disabled"));

        // Enabling passes 4 for network detection and 0 for apps and device detection; disabling
        // passes 1 to all three.
        int applicationSettings = enabled ? 4 : 1;
        client.setNetworksDetectionSettings(applicationSettings);

        applicationSettings = enabled ? 0 : 1;
        client.setAppsDetectionSettings(applicationSettings);

        applicationSettings = enabled ? 0 : 1;
        client.setDeviceDetectionSettings(applicationSettings);
    }

    public boolean isFirstScanCompleted() {
        boolean isFirstScanCompleted = false;
        try {
            isFirstScanCompleted = client.isFirstScanCompleted();
        } catch (Exception e) {
        }
        return isFirstScanCompleted;
    }

    @Override
    public boolean hasInitFinished() {
        // Reflects the persisted first-success flag, not this run's status. After one success on
        // any earlier launch, it returns true even while a new init is pending or has failed.
        return initSucceededBefore;
    }

    @Override
    public boolean shouldTryInitAgain() {
        // True only after a round has used both attempts; pending and succeeded both give false.
        return initStatus == INIT_STATUS_INIT_FAILED;
    }

    /**
     * The same object receives onNext(true) on success and onNext(false) after the last failed attempt.
     */
    @Override
    public Observable<Boolean> getObservable() {
        // As a BehaviorSubject it replays the latest result to each new subscriber; one that
        // subscribes before any result waits for the first.
        return initSubject;
    }

    @Override
    public String getName() {
        return "SDK Service";
    }
}
