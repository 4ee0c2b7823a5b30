/*
 * Obtains a carrier token and exchanges it for an activation, falling back to a license-key check
 * when no carrier branch matches. requestToken picks one branch, and that branch's token callback
 * passes the token to registerWithToken. Token failures go through handleTokenError, which turns
 * them into caller error codes. init must run before getInstance returns anything, and the
 * instance keeps only the application context. activateCode also stores a temporary license in
 * shared preferences, while the static startProtection switches protection features on separately.
 */
package com.velrino.zonealarm.mobilesecurity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Notifications.TrialNotifier;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback2;
import com.velrino.zonealarm.mobilesecurity.activation.ActivationManager;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.callbacks.TokenCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.NetworkCallback;
import com.velrino.zonealarm.mobilesecurity.services.target26.ForegroundServiceTargetO;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This is a Singleton class that is oblivious of any activity or other thing.
 * Can be constructed with appContext and get external requests for activation.
 */

public class VendorTokenRegistrar {


    /**
     * Process-wide instance; it stays null until init is first called, and later init calls keep
     * the first one.
     */
    private static VendorTokenRegistrar instance;

    /**
     * Application context, so the singleton does not keep an Activity alive.
     */
    private Context appContext;


    /**
     * Creates the instance only on the first call; any context works because the constructor keeps
     * only its application context.
     */
    public static void init(Context context){
        if (instance == null){
            instance = new VendorTokenRegistrar(context);
        }
    }

    /**
     * Returns null until init has run; ZaApplication.initComponents calls init during startup.
     */
    public static VendorTokenRegistrar getInstance(){
        return instance;
    }


    private VendorTokenRegistrar(Context context){
        this.appContext = context.getApplicationContext();
    }



    /**
     * Chooses a token source in fixed priority: flag 4, then flag 2, then premium carrier, then
     * trial carrier, else temporary registration. With ZaApplication's vendorFlags of 64,
     * hasFlag(4) and hasFlag(2) both evaluate false, so the choice falls to the LicenseManager
     * checks. Results arrive asynchronously through callback; on the token paths each use of
     * callback is null-guarded.
     */
    public void requestToken(final ActivationCallback2 callback){
        if (ZaApplication.hasFlag(4)) {
            ActivationManager.getInstance().fetchOperatorToken(new TokenCallback() {
                @Override
                public void onToken(String token) {
                    AppLogger.info("Got the token");
                    // The vendor label goes to activateWithToken together with the token; this
                    // branch does not enable the temporary-registration fallback.
                    registerWithToken(token, "CM", callback, false, false );
                }
                @Override
                public void onError(int errorCode) {
                    handleTokenError(errorCode, callback);
                }
            });
        }
        else if (ZaApplication.hasFlag(2)){
            ActivationManager.getInstance().fetchNetworkToken(new TokenCallback() {
                @Override
                public void onToken(String token) {
                    AppLogger.info("**** Got Token From CarrierOne ****");
                    registerWithToken(token, "DT", callback, false, false );
                }
                @Override
                public void onError(int errorCode) {
                    AppLogger.info("**** No token from CarrierOne **** , Error: " + errorCode);
                    // The caller is told about the failure first; the google.com probe below only
                    // logs whether general connectivity works and never touches callback.
                    handleTokenError(errorCode, callback);
                    AppUtils.runCustomGetRequest("https://www.google.com", null, new NetworkCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success){
                                AppLogger.info("Although CarrierOne's token has failed, response from google.com has succeeded");
                            } else {
                                AppLogger.info("Moreover CarrierOne's token has failed, response from google.com has failed");
                            }
                        }
                    });
                }
            });

        }
        else if (LicenseManager.getInstance().isPremiumCarrier()){
            ActivationManager.getInstance().fetchPremiumCarrierToken(new TokenCallback() {
                @Override
                public void onToken(String token) {
                    AppLogger.info("**** Got Token From CarrierTwo ****");
                    // Only this branch sets isPremiumCarrier, which lets registerWithToken retry
                    // under the "Singtel" label after error 101.
                    registerWithToken(token, "SINGP3", callback, false, true);
                }

                @Override
                public void onError(int errorCode) {
                    AppLogger.info("**** No token from CarrierTwo **** , Error: " + errorCode);
                    handleTokenError(errorCode, callback);
                }
            });


        } else if (LicenseManager.getInstance().isTrialCarrier()){
            ActivationManager.getInstance().fetchTrialCarrierToken(new TokenCallback() {
                @Override
                public void onToken(String token) {
                    AppLogger.info("**** Got Token From CarrierThree ****");
                    registerWithToken(token, "AIS", callback, false, false);
                }

                @Override
                public void onError(int errorCode) {
                    AppLogger.info("**** No token from CarrierThree **** , Error: " + errorCode);
                    handleTokenError(errorCode, callback);
                }
            });
        }

        else{
            AppLogger.info("Vendor is unknown: CarrierFour, going to tempRegistration");
            // An empty key goes to ServerApi's license check, and success there is stored as a
            // temporary license.
            activateCode("", callback);
        }

    }

    /**
     * Maps token errors to caller codes: 2 becomes 102 and returns early, while 0, 1 and any other
     * code fall through to 110. For example, errorCode 5 only skips the logging and still yields
     * 110.
     */
    private void handleTokenError(int errorCode, ActivationCallback2 callback){
        switch (errorCode){
            case 0:
                AppLogger.info("Got network error while getting token...");
                break;
            case 1:
                AppLogger.info("Got unknown error while getting token...");
                break;
            case 2:
                AppLogger.info("Got user not ELIGBLE from get token...");
                if (callback != null){
                    callback.onError(102);
                }
                return;
        }
        if (callback != null){
            callback.onError(110);
        }
    }


    /**
     * Activates with the token and translates the result. On error, shouldTempReg (false at every
     * call in this file) switches to activateCode. A premium SINGP3 attempt failing with 101 is
     * retried once as "Singtel" with isPremiumCarrier false, so the retry cannot repeat. Otherwise
     * 0 becomes 111, other Singtel failures become 101, and remaining codes pass through
     * unchanged.
     */
    private void registerWithToken(final String token, final String vendor,
                                   final ActivationCallback2 callback,
                                   final boolean shouldTempReg, final boolean isPremiumCarrier){
        ActivationManager.getInstance().activateWithToken(token, vendor, new ActivationCallback2() {
            @Override
            public void onSuccess() {
                AppLogger.info("Got success in registerWithToken");
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.info("Got error in registerWithToken: " + errorCode);
                if (shouldTempReg)
                    activateCode("", callback);
                else{
                    // Example: SINGP3 fails with 101, giving a second call as "Singtel"; if that
                    // fails with 0 the caller gets 111, and with 7 it gets 101.
                    if (isPremiumCarrier && vendor == "SINGP3" && errorCode == 101){
                        registerWithToken(token, "Singtel", callback, false, false);

                    }else {
                        if (callback != null) {
                            if (errorCode == 0)
                                callback.onError(111);
                            else if (vendor == "Singtel")
                                callback.onError(101);
                            else {
                                callback.onError(errorCode);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Checks licenseKey with ServerApi. On a TRUE result it records a tracker event, saves the
     * temp license flag and key, then calls onSuccess. A null, false or any other result records a
     * failure event and reports 111.
     */
    public void activateCode(final String licenseKey, final ActivationCallback2 callback){
        // The tracker is read once up front and is null when analytics was not set up, hence the
        // null checks before each send.
        final Tracker tracker = ZaApplication.getTracker();

        ServerApi.getInstance().checkLicenseKey(licenseKey, new ActivationCallback() {
            @Override
            public void onResult(Boolean status) {
                // A null status counts as failure instead of being unboxed.
                if (status != null && status == Boolean.TRUE){
                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Subscription")
                                .setAction("Activation Code Success - CarrierOne")
                                .build());
                    }
                    // Save temp license.
                    SharedPreferences.Editor editor = appContext.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).edit();
                    editor.putBoolean(PreferenceKeys.tempLicenseStateKey, true);
                    editor.putString(PreferenceKeys.tempLicenseKey, licenseKey);
                    // commit writes synchronously, so the stored temp license is in place before
                    // callback.onSuccess runs.
                    editor.commit();
                    callback.onSuccess();
                } else{
                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Subscription")
                                .setAction("Activation Code Fail - CarrierOne")
                                .build());
                    }
                    callback.onError(111);
                }
            }
        });
    }

    /**
     * Suppresses the NewApi lint check for the foreground service start, which is guarded by
     * AppUtils.getSdkVersion() against API 26.
     */
    @SuppressLint("NewApi")
    public static void startProtection(Context context){
        if (context != null) {
            // Trial reminders are cancelled first; then the foreground service (API 26 and up
            // only), the SDK and URL filtering are switched on. A null context skips all of it and
            // only logs an error.
            TrialNotifier.cancelTrialNotifications(context);
            if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.O) {
                ForegroundServiceTargetO.startService(context);
            }
            GallarixSdkManager.getInstance().setSdkEnabled(true);
            UrlFilteringManager.getInstance().startFilteringIfNeeded();
        }else{
            AppLogger.error("Context is null. Can't start foreground service");
        }
    }
}
