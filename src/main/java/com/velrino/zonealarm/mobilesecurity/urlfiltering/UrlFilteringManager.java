/*
 * Wraps the URL reputation SDK as a process-wide singleton that decides whether web filtering may
 * run, drives its VPN-based inspection and reacts to the SDK's callbacks. setup must run before
 * getInstance returns anything but null, and init then hands this object to the SDK as both event
 * and log listener. The SDK reports back through initFinished, onpStarted, inspectionStopped and
 * securityEvent, which update flags in memory and in shared preferences, publish readiness on a
 * replaying observable and may start or stop filtering. The UI side uses handleVPNPermissionAction
 * and the switch and connection preferences to ask for, reconnect or disable the VPN permission.
 */
package com.velrino.zonealarm.mobilesecurity.urlfiltering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.provider.Settings;

import com.velrino.urlrsdk.IUrlReputationSdkEvents;
import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.model.Policy;
import com.velrino.urlrsdk.model.ProtectionStatus;
import com.velrino.vpnsdk.interfaces.LogListener;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.Notifications.NetworkNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.callbacks.LifecycleListener;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.DeviceIdProvider;
import com.velrino.zonealarm.mobilesecurity.util.FeatureFlags;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import ru.megafon.antivzlom.R;

public class UrlFilteringManager implements IUrlReputationSdkEvents, LogListener, LifecycleListener {
    public static final String INTENT_ACTION_URL_FILTERING_INIT_FINISHED = "intent_filter_url_filtering_init_finished";
    /**
     * Created as a BehaviorSubject, so a late subscriber still gets the last readiness value; true
     * means ready or nothing to wait for, false means init cannot succeed.
     */
    private Subject<Boolean> mObservable;
    private final Context context;
    private static UrlFilteringManager instance;
    private final SharedPreferences sp;
    public static final String URL_FILTERING_FF_SP = "url_filtering_ff_sp";
    private final boolean vendorSupported;
    private final boolean osSupported;
    public static final int VPN_INTENT_CODE = 1010;

    /**
     * Null until the SDK reports the event in this process; the getters also read the persisted
     * flag, so a failure from an earlier run still counts.
     */
    private Boolean mNativeLoadFailed = null;
    private Boolean mLoopbackDetected = null;
    private boolean mInitFailed = false;
    private boolean mInitFinished = false;
    /**
     * Passed to the SDK at init as its per-domain notification suppression value; its unit is set
     * by the SDK.
     */
    private static final long NOTIFICATION_SUPPRESSION_TIME_PER_DOMAIN = 2;
    private final FeatureFlags featureFlags;
    /**
     * Run by onpStarted after a successful start with an active license; cleared before a fresh
     * permission request.
     */
    private Runnable mServiceSuccessfulStartedListener = null;

    public void setListenerToSuccessfulStarted(Runnable listener) {
        mServiceSuccessfulStartedListener = listener;
    }

    public void removeListenerFromSuccessfulStarted() {
        mServiceSuccessfulStartedListener = null;
    }

    private UrlFilteringManager(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        vendorSupported = context.getResources().getBoolean(R.bool.vpnPermissionSupportedByVendor);
        osSupported = isOsSupportFeature(context);
        this.featureFlags = FeatureFlags.getInstance();
        mObservable = BehaviorSubject.create();
    }

    /**
     * Double-checked locking: later calls keep the first instance, so a different context passed
     * later is ignored.
     */
    public static void setup(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new UrlFilteringManager(context);
                }
            }
        }
    }

    public static UrlFilteringManager getInstance() {
        return instance;
    }

    /**
     * Only the keys feed the default blocking policy in initFinished; the names are labels.
     */
    private static HashMap<Integer, String> categoriesToBlock = initializeCategoriesToBlock();

    private static HashMap<Integer,String> initializeCategoriesToBlock()
    {
        HashMap<Integer,String> temp = new HashMap<>();
        temp.put(31, "Phishing");
        temp.put(55, "Spyware");
        temp.put(65, "Botnets");

        return temp;
    }

    public boolean isOnpFeatureSupported() {
        return featureFlags.isUrlFilteringEnabled() && vendorSupported;
    }

    public static boolean isOsSupportFeature(Context context) {
        return context.getResources().getBoolean(R.bool.vpnPermissionSupportedByOs);
    }

    public boolean isOsSupportFeature() {
        return osSupported;
    }

    /**
     * True only once init has finished without failure, no native load failure or loopback was
     * ever reported, and the OS resource flag allows the feature.
     */
    public boolean doesDeviceCompatible() {
        return !hasNativeLoadFailed() && !hasLoopbackDetected() && hasInitFinished() && !mInitFailed && osSupported;
    }


    public void setUrlFilteringSwitchStatus(boolean status) {
        // commit writes synchronously, so a read right after this call sees the new value.
        sp.edit().putBoolean(PreferenceKeys.urlFilteringEnabledKey, status).commit();
    }

    public boolean isUrlFilteringStatusOn() {
        // Defaults to true, so filtering counts as switched on until the user turns it off.
        return sp.getBoolean(PreferenceKeys.urlFilteringEnabledKey, true);
    }

    private void setVpnInspectionIsConnected(boolean value) {
        sp.edit().putBoolean(PreferenceKeys.vpnInspectionConnectedKey, value).commit();
    }

    public boolean isVpnInspectionConnected() {
        // Also defaults to true; inspectionStopped writes false and startFiltering writes true.
        return sp.getBoolean(PreferenceKeys.vpnInspectionConnectedKey, true);
    }

    public void handleVPNPermissionAction(Activity context, Runnable actionAfterReconnectingVpnPermission) {
        // VpnService.prepare returns an intent when the user's VPN consent is still needed and
        // null when this app is already prepared.
        Intent intent = VpnService.prepare(context);
        if (intent != null) {
            removeListenerFromSuccessfulStarted();
            askForVPNPermission(context, intent);
        } else {
            // With consent in place, a lost inspection leads to the reconnect dialog and a live
            // one to the dialog that opens the system VPN settings.
            if (!UrlFilteringManager.getInstance().isVpnInspectionConnected()) {
                askForReconnectVpnInspection(context, actionAfterReconnectingVpnPermission);
            } else {
                askForDisableVPNPermission(context);
            }
        }
    }

    private void askForVPNPermission(Activity context, Intent intent) {
        AppLogger.info("ask VPN permission");
        context.startActivityForResult(intent, VPN_INTENT_CODE);
    }

    private void askForReconnectVpnInspection(Activity context, Runnable actionAfterReconnectingVpnPermission) {
        AppLogger.info("Reconnect VPN Permission");
        UrlFilteringManager manager = this;
        // The dialog cannot be dismissed by back or outside touch, so the user must choose; OK
        // turns the switch on and starts filtering, Cancel runs the caller's optional action.
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(context.getText(R.string.reconnect_vpn_title))
                .setMessage(context.getText(R.string.reconnect_vpn_text))
                .setPositiveButton(context.getText(R.string.ok),
                        (dialog, which) -> {
                            UrlFilteringManager.getInstance().setUrlFilteringSwitchStatus(true);
                            manager.startFiltering();
                        })
                .setNegativeButton(context.getText(R.string.cancel), (dialog, which) -> {
                    AppLogger.info("Cancel reconnecting vpn permission");
                    if (actionAfterReconnectingVpnPermission != null)
                        actionAfterReconnectingVpnPermission.run();
                    dialog.dismiss();
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void askForDisableVPNPermission(Activity context) {
        AppLogger.info("Disable VPN Permission");
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(context.getText(R.string.disable_vpn_permission_title))
                .setMessage(context.getText(R.string.disable_vpn_permission_text))
                .setPositiveButton(context.getText(R.string.turn_off_permission),
                        (dialog, which) -> {
                            // NEW_TASK lets the system VPN settings screen open as its own task
                            // from the dialog callback.
                            Intent intent = new Intent(Settings.ACTION_VPN_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        })
                .setNegativeButton(context.getText(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Emits true without calling the SDK when the feature flag or vendor blocks the feature, so
     * waiting subscribers are not held; emits false when the OS does not support it. Otherwise the
     * result arrives later via initFinished.
     */
    @Override
    public void init() {
        AppLogger.info("VPN init start");
        if (!isOnpFeatureSupported()) {
            if (!FeatureFlags.getInstance().isUrlFilteringEnabled()) {
                AppLogger.info("Url Filtering FF is OFF (init)");
            } else { // !vendorSupported
                AppLogger.info("Vendor isn't supported");
            }
            mObservable.onNext(true);
            return;
        }
        if (!isOsSupportFeature()) {
            AppLogger.info("Device OS doesn't support onp");
            mObservable.onNext(false);
            return;
        }

        UrlReputationSdk.init(context, DeviceIdProvider.getDeviceId(context), getProductKey(), this,
                this, "ZoneAlarm Mobile Security", NOTIFICATION_SUPPRESSION_TIME_PER_DOMAIN);

        // Called right after init, so enterprise VPN apps are disabled before filtering is
        // started.
        UrlReputationSdk.setEnterpriseVPNAppsEnabled(false);
    }

    public void startFilteringIfNeeded() {
        // All four conditions must hold: web protection level 0, inspection marked connected,
        // switch on, and SDK Ready. Any other SDK state, including Filtering, skips the start.
        if (SecurityStatusManager.getInstance().getWebProtectionStatus().getLevel() == 0 &&
                UrlFilteringManager.getInstance().isVpnInspectionConnected() &&
                UrlFilteringManager.getInstance().isUrlFilteringStatusOn() &&
                UrlReputationSdk.getStatus().getState() == ProtectionStatus.FilterState.Ready) {
            // Routed through the singleton rather than this, which is the same object once setup
            // has run.
            UrlFilteringManager.getInstance().startFiltering();
        } else {
            AppLogger.info("startFilteringIfNeeded - no need to start");
        }
    }

    public void startFiltering() {
        // Skips a second start while the SDK already filters; any other state proceeds.
        if (UrlReputationSdk.getStatus().getState() == ProtectionStatus.FilterState.Filtering)
            return; //already filtering

        // Marked connected before the asynchronous start so startFilteringIfNeeded and the
        // permission dialogs treat inspection as active from now on.
        setVpnInspectionIsConnected(true);

        // The SDK start and stop calls run on a new thread each time, so callers such as dialog
        // callbacks return at once.
        new Thread() {
            @Override
            public void run() {
                UrlReputationSdk.start(context);
            }
        }.start();
    }


    public void stopFiltering() {
        new Thread() {
            @Override
            public void run() {
                UrlReputationSdk.stop();
                AppLogger.info("stop url filtering");
            }
        }.start();
    }

    /**
     * The origin is appended to the log line in parentheses only when it is not empty, for example
     * "Onp service stop: not supported (inspectionStopped)".
     */
    public void serviceIsNotSupportedStopFunctionality(String origin) {
        if (stopFunctionality()) {
            if (!FeatureFlags.getInstance().isUrlFilteringEnabled()) {
                AppLogger.info("Url Filtering FF is OFF" + (org.apache.commons.lang3.StringUtils.isEmpty(origin) ? "" : " (" + origin + ")"));
            } else {
                AppLogger.info("Onp service stop: not supported" + (org.apache.commons.lang3.StringUtils.isEmpty(origin) ? "" : " (" + origin + ")"));
            }
        }
    }

    public void noLicenseStopFunctionality(String origin) {
        if (stopFunctionality()) {
            AppLogger.info("Onp service stop: no license" + (org.apache.commons.lang3.StringUtils.isEmpty(origin) ? "" : " (" + origin + ")"));
        }
    }

    /**
     * Returns false and does nothing when the OS does not support the feature; otherwise stops
     * filtering if active, cancels notification 11 and returns true so the caller logs the reason.
     */
    private boolean stopFunctionality() {
        if (isOsSupportFeature()) {
            if (UrlReputationSdk.getStatus().getState() == ProtectionStatus.FilterState.Filtering) {
                stopFiltering();
            }

            ZaNotificationManager.getInstance().cancelNotification(11);
            return true;
        }

        return false;
    }

    private Runnable showAlertCallback;

    public void setShowAlertCallback(Runnable callback) {
        this.showAlertCallback = callback;
    }

    /**
     * Milliseconds that securityEvent waits before recording a domain; events arriving meanwhile
     * are dropped.
     */
    private static final int TIMER_DELAY = 1500;
    private Timer mTimer;
    private Policy policy;
    private static final Object LOCK = new Object();

    /**
     * Since && binds tighter than ||, this is true when the stored flag reads false, the feature
     * and OS are supported and the SDK is Not_Initialized, or when init finished with failure and
     * the SDK is neither Ready nor Filtering.
     */
    @Override
    public boolean shouldTryInitAgain() {
        // either first init did not occur and it's not "due to FF reasons"
        return (isOnpFeatureSupported() && !sp.getBoolean(URL_FILTERING_FF_SP, true)) && isOsSupportFeature() && UrlReputationSdk.getStatus().getState() == ProtectionStatus.FilterState.Not_Initialized
                //or, init has finished but with error
                || (hasInitFinished() && mInitFailed && UrlReputationSdk.getStatus().getState() != ProtectionStatus.FilterState.Ready && UrlReputationSdk.getStatus().getState() != ProtectionStatus.FilterState.Filtering);
    }

    @Override
    public io.reactivex.Observable<Boolean> getObservable() {
        return mObservable;
    }

    @Override
    public boolean hasInitFinished() {
        return mInitFinished;
    }

    @Override
    public void inspectionStopped() {
        AppLogger.info("inspectionStopped called");
        // When inspection stops, the connection flag goes false so startFilteringIfNeeded will not
        // restart on its own; the alert callback runs only in forced foreground mode with VPN
        // permission granted.
        if (isOnpFeatureSupported()) {
            setVpnInspectionIsConnected(false);
            ZaNotificationManager.getInstance().handleAction(new NetworkNotification(context));
            if (ServiceState.isForceForeground() && PermissionRequests.isVpnPermissionGranted(context)) {
                showAlertCallback.run();
            }
        } else {
            AppLogger.info("Url filtering isn't supported - inspectionStopped");
            serviceIsNotSupportedStopFunctionality("inspectionStopped");
        }
    }

    @Override
    public void inspectionStoppedByEnterpriseVPN() {
        AppLogger.info("inspectionStoppedByEnterpriseVPN called");
        // Treated the same as a plain inspection stop.
        inspectionStopped();
    }

    @Override
    public void enterpriseVPNDisconnected() {
        AppLogger.info("enterpriseVPNDisconnected called");
        // Filtering resumes after the enterprise VPN leaves only if every condition in
        // startFilteringIfNeeded still holds.
        startFilteringIfNeeded();
    }

    @Override
    public void securityEvent(String domain, long timeStampInMiliseconds) {
        AppLogger.info("securityEvent called");
        if (isOnpFeatureSupported()) {
            // A non-null timer marks an open 1500 ms window; only the first domain of the window
            // is recorded.
            if (mTimer != null) {
                // Events arriving while the timer runs are dropped, so that events are
                // suppressed per registered domain (eTLD + 1).
                AppLogger.info("timer is on delay. ignore domain");
                return;
            }

            final RegistrableDomainResolver resolver = new RegistrableDomainResolver();
            resolver.setDomain(domain);

            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The feature check is repeated when the timer fires, since support may have
                    // changed during the delay.
                    if(isOnpFeatureSupported()) {
                        AppLogger.info("Time is over, need to handle the domain name event now");
                        String domainName = resolver.toRegistrableDomain();
                        mTimer = null;
                        EventsDbHelper.getInstance().addHarmfulSite(domainName);
                    } else {
                        serviceIsNotSupportedStopFunctionality("domainBlocked(2)");
                    }
                }
            };
            mTimer.schedule(task, TIMER_DELAY);

        } else {
            serviceIsNotSupportedStopFunctionality("domainBlocked(1)");
        }
    }

    @Override
    public void initFinished(boolean status) {
        // Runs on a new thread; mInitFinished becomes true whether init succeeded or not, so
        // mInitFailed tells the two apart.
        new Thread(() -> {
            AppLogger.info("initFinished called, ONP version = 3.5.10.0");
            mInitFinished = true;

            if (status) {
                // A policy from an earlier successful init is reused; the first time it is built
                // from the keys of categoriesToBlock.
                if (policy == null) { // policy didn't set yet
                    policy = new Policy();
                    for (int i : categoriesToBlock.keySet())
                        policy.addCategory(i);
                }

                UrlReputationSdk.setPolicy(policy, "");
                for (int category : policy.getCategorySet())
                    AppLogger.info("category (to be blocked): " + category);
                // Stores true under the flag that the first branch of shouldTryInitAgain needs to
                // read false, so that branch no longer applies.
                sp.edit().putBoolean(URL_FILTERING_FF_SP, true).commit();
                mObservable.onNext(true);
                context.sendBroadcast(new Intent(INTENT_ACTION_URL_FILTERING_INIT_FINISHED));
                boolean licenseState = LicenseManager.getInstance().isActive();
                AppLogger.info("initFinished, licenseState = " + licenseState);
                // Filtering is only attempted with an active license; otherwise readiness is still
                // published and the broadcast still sent.
                if (licenseState) {
                    startFilteringIfNeeded();
                }
            } else {
                AppLogger.warn("ONP init failed. Service isn't available");
                mInitFailed = true;
                mObservable.onNext(false);
            }
            // The network notification is refreshed on both success and failure unless the service
            // runs in forced foreground mode.
            if (!ServiceState.isForceForeground()) {
                ZaNotificationManager.getInstance().handleAction(new NetworkNotification(context));
            }
        }).start();
    }

    @Override
    public void nativeLoadFailed() {
        AppLogger.info("nativeLoadFailed called");
        mNativeLoadFailed = true;
        sp.edit().putBoolean(PreferenceKeys.nativeLoadFailedKey, true).commit();
    }

    public boolean hasNativeLoadFailed() {
        // True once the event was reported in this process or persisted in any earlier run; the
        // flag is never reset here.
        return mNativeLoadFailed != null || sp.getBoolean(PreferenceKeys.nativeLoadFailedKey, false);
    }

    @Override
    public void loopbackDetected() {
        AppLogger.info("loopbackDetected called");
        mLoopbackDetected = true;
        sp.edit().putBoolean(PreferenceKeys.loopbackDetectedKey, true).commit();
    }

    public boolean hasLoopbackDetected() {
        // Same rule as hasNativeLoadFailed, using the loopback key.
        return mLoopbackDetected != null || sp.getBoolean(PreferenceKeys.loopbackDetectedKey, false);
    }


    @Override
    public void onpStarted(boolean started){

        AppLogger.info("onpStarted called");
        if (!started) {
            AppLogger.info("onp service start failed");
            return;
        }
        // A start without an active license is stopped again at once through stopFunctionality.
        if (!LicenseManager.getInstance().isActive()) {
            noLicenseStopFunctionality("onpStarted");
            return;
        }
        AppLogger.info("start url filtering");
        ZaNotificationManager.getInstance().cancelNotification(11);
        if(mServiceSuccessfulStartedListener != null)
            mServiceSuccessfulStartedListener.run();
    }

    @Override
    public void onLog(int severity, String message) {
        try {
            // Severity 1 goes to error, 2 to warn, 3 to info and any other value to debug;
            // exceptions from logging are swallowed so the SDK callback never fails.
            switch (severity){
                case 1: AppLogger.error("ONP log: " + message); break;
                case 2: AppLogger.warn("ONP log: " + message); break;
                case 3: AppLogger.info("ONP log: " + message); break;
                default: AppLogger.debug("ONP log: " + message);
            }
        }
        catch (Exception e) {}
    }

    public String getUrlfLogDir() {
        AppLogger.info("on getUrlfLogDir");
        // Stays null when the SDK call throws, so callers must handle a null directory.
        String finalLogsPath = null;
        try {
            finalLogsPath = UrlReputationSdk.getLogDir(context);
        }
        catch (Exception e){
            AppLogger.error("getUrlfLogDir - failed to get urlf log dir", e);
        }

        return finalLogsPath;
    }

    /**
     * Reduces a host name to its registrable domain: the last two labels, or the last three when
     * the last two form one of the listed second-level suffixes.
     */
    private static class RegistrableDomainResolver {
        String domain;
        Set<String> secondLevelSuffixes = new HashSet<>(Arrays.asList("co.il", "ac.il", "org.il", "net.il", "gov.il", "muni.il", "idf.il"));

        RegistrableDomainResolver() {
        }

        void setDomain(String domain) {
            this.domain = domain;
        }

        String toRegistrableDomain() {
            String[] domainParts = this.domain.split("\\.");
            if (domainParts.length < 2) {
                return this.domain;
            }
            String etld = domainParts[domainParts.length - 1];
            int index = domainParts.length - 2;

            // With exactly two parts the suffix check is skipped, so "co.il" itself comes back as
            // "co.il" rather than reading out of bounds.
            if (domainParts.length > 2 && isSecondLevelSuffix(domainParts)) {
                etld = domainParts[domainParts.length - 2] + "." + etld;
                index = domainParts.length - 3;
            }
            return domainParts[index] + "." + etld;
        }

        private boolean isSecondLevelSuffix(String[] domainParts) {
            // Joins the last two labels, so "mail.gov.il" checks "gov.il".
            String postfix = domainParts[domainParts.length - 2] + "." + domainParts[domainParts.length - 1];

            return secondLevelSuffixes.contains(postfix);
        }
    }

    /**
     * Passed to UrlReputationSdk.init as the product key.
     */
    private static String getProductKey() {
        return "YOUR_URLR_SDK_PRODUCT_KEY";
    }

    /**
     * Name this listener reports through the LifecycleListener interface.
     */
    @Override
    public String getName() {
        return "ONP Service";

    }

}
