/*
 * Boots the app: a static block picks a vendor bit mask, and onCreate sets up every manager and
 * then runs startup work in a fixed order. The final injected flag depends on the constructor
 * used: the no-arg one builds all dependencies from singletons in initComponents, while the
 * argument one takes them prebuilt and skips most setup. onCreate needs initSettings,
 * initCrashlytics and initComponents first, because prefs, vendorInfo, tokenManager, fcmManager
 * and other fields stay null until then on the non-injected path. The URL reputation service
 * process returns early after only initializing that SDK.
 */
package com.velrino.zonealarm.mobilesecurity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.zonealarm.mobilesecurity.Activities.SplashActivity;
import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Apps.PackageHelper;
import com.velrino.zonealarm.mobilesecurity.Events.db.AppEventDB;
import com.velrino.zonealarm.mobilesecurity.FCM.FcmTokenManager;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Logger.CrashLogHandler;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.Notifications.ApkThreatNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.DeviceNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.MalwareAppsNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.NetworkNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.TrialNotifier;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.wifidb.AppsDbHelper;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;
import com.velrino.zonealarm.mobilesecurity.wifidb.WifiInfoDatabase;
import com.velrino.zonealarm.mobilesecurity.lacoon.captive.CaptiveNetworkChecker;
import com.velrino.zonealarm.mobilesecurity.lacoon.storage.FileStore;
import com.velrino.zonealarm.mobilesecurity.lacoon.storage.RootDetectorPrefs;
import com.velrino.zonealarm.mobilesecurity.lacoon.mitm.NetworkProbe;
import com.velrino.zonealarm.mobilesecurity.lacoon.root.RootScanner;
import com.velrino.zonealarm.mobilesecurity.activation.ActivationManager;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.DeviceSettingsScanner;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.services.filemonitoring.FileSearchScheduler;
import com.velrino.zonealarm.mobilesecurity.services.stagefright.StagefrightDetector;
import com.velrino.zonealarm.mobilesecurity.services.whitelist.WhiteListManager;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sms.SmsManager;
import com.velrino.zonealarm.mobilesecurity.util.AppStartManager;
import com.velrino.zonealarm.mobilesecurity.util.FeatureFlags;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.NetworkHelper;
import com.velrino.zonealarm.mobilesecurity.util.PermissionLogger;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ru.megafon.antivzlom.R;

public class ZaApplication extends MultiDexApplication {
    /**
     * Single bit picked by the static block below and read only through hasFlag.
     */
    private static int vendorFlags;
    private AppUtils appInfo;
    private SharedPreferences prefs;
    private WifiInfoDatabase vendorStore;
    private RootScanner lacoonManager;
    private Context context;
    private LicenseManager vendorInfo;
    private ServerApi tokenManager;
    private ZaNotificationManager notificationManager;
    private FcmTokenManager fcmManager;
    private FeatureFlags appLifecycle;
    /**
     * Static so VendorTokenRegistrar.activateCode can reach it through getTracker; it is set at
     * most once, by initAnalytics.
     */
    private static Tracker analyticsTracker;
    static {
        // The switch runs on a fixed literal, so "megafon" always matches and vendorFlags is 64;
        // the default would give 1.
        switch ("megafon") {
            case "dt":
                vendorFlags = 2;
                break;
            case "ote":
                vendorFlags = 4;
                break;
            case "mtn":
                vendorFlags = 8;
                break;
            case "terra":
                vendorFlags = 16;
                break;
            case "mold":
                vendorFlags = 32;
                break;
            case "megafon":
                vendorFlags = 64;
                break;
            case "idea":
                vendorFlags = 128;
                break;
            case "salt":
                vendorFlags = 256;
                break;
            case "vodafone":
                vendorFlags = 512;
                break;
            default:
                vendorFlags = 1;
                break;
        }
    }

    /**
     * True only when every bit of vendorFlags is also set in flag. With vendorFlags 64,
     * hasFlag(64) is true since 64 & 64 == 64, while hasFlag(2) gives 2 & 64 = 0 and is false; a
     * mask such as 66 would also return true.
     */
    public static boolean hasFlag(int flag) {
        return (flag & vendorFlags) == vendorFlags;
    }

    /**
     * True only for the argument constructor; isProduction is its inverse, and it gates singleton
     * setup, Crashlytics, analytics and most notifications.
     */
    public final boolean injected;

    /**
     * Takes prebuilt dependencies instead of creating singletons; context and appInfo must be
     * non-null, because initSettings will not fill them and initLogging reads appInfo.
     */
    public ZaApplication(Context context, AppUtils appInfo, SharedPreferences prefs, WifiInfoDatabase vendorStore,
                         RootScanner lacoonManager, LicenseManager vendorInfo, ServerApi tokenManager,
                         ActivationManager activationManager, ZaNotificationManager notificationManager,
                         FcmTokenManager fcmManager, FeatureFlags appLifecycle) {
        super();
        this.injected = true;
        this.appInfo = appInfo;
        this.prefs = prefs;
        this.vendorStore = vendorStore;
        this.lacoonManager = lacoonManager;
        this.context = context;
        this.vendorInfo = vendorInfo;
        this.tokenManager = tokenManager;
        this.notificationManager = notificationManager;
        this.fcmManager = fcmManager;
        this.appLifecycle = appLifecycle;
    }

    /**
     * Public no-arg constructor that Android uses to instantiate the Application; every dependency
     * is then created in onCreate.
     */
    public ZaApplication() {
        super();
        this.injected = false;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // In the URL reputation service process only the SDK is initialized, and only when the OS
        // supports filtering. Returning here keeps all app managers and startup work out of that
        // process.
        if (UrlReputationSdk.isServiceProcess()) {
            if (UrlFilteringManager.isOsSupportFeature(getApplicationContext())) {
                // Initialize SDK.
                UrlReputationSdk.init(getApplicationContext(), R.string.onp_block_page,
                                      R.string.onp_badssl_page, R.string.onp_block_download);
            }
            return;
        }

        // Order matters: initSettings sets context and appInfo, which initLogging inside
        // initComponents reads, and initComponents fills the fields used by every call below.
        initSettings();
        initCrashlytics();
        initComponents();

        AppLogger.info("ZaApplication - onCreate");
        initAnalytics();

        fcmManager.fetchToken();

        maybeRunStartup();
        // The trial duration is requested only when a trial is available and not yet started;
        // startTrial is called afterwards in every case.
        if (vendorInfo.isTrialAvailable()) {
            if (!vendorInfo.isTrialStarted()) {
                tokenManager.getTrialDuration();
            }
        }

        vendorInfo.startTrial();

        final String vendor = "megafon";
        tokenManager.getClientDetails(vendor);

        tokenManager.getStoredSettings(true, false, WhiteListManager.getInstance());

        checkToken();

        BackgroundScanAlarmManager.getInstance().scheduleFirstRoutineAlarm();
        LicenseManager.getInstance().updateLicense(context);
        updateNotifications();
        CaptiveNetworkChecker.getInstance(context).refreshWhiteList(context);
        logDeviceInfo();

        // Below API 26, AppStartManager is refreshed before its modules start; on 26 and up only
        // startModules runs.
        if (AppUtils.getSdkVersion() < 26) {
            AppStartManager.getInstance().refresh();
        }
        AppStartManager.getInstance().startModules(true);
    }

    private void initSettings(){
        // In injected mode, context and appInfo already came from the constructor.
        if (!injected){
            context = getApplicationContext();
            AppUtils.init(context);
            appInfo = AppUtils.getInstance();
        }
    }

    //init crashlytics
    private void initCrashlytics(){
        // Enabled only on the non-injected path and when hasFlag(2) is false; with vendorFlags 64,
        // that means Crashlytics starts on every production launch.
        if (isProduction() && !ZaApplication.hasFlag(2))
            io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
    }

    private boolean isProduction() {
        return !injected;
    }

    /**
     * The non-injected path sets up logging first so later inits can log, then calls each
     * manager's init with the context, and fills the fields from getInstance only after all of
     * those init calls have run. The injected path sets up logging only, since its dependencies
     * came from the constructor.
     */
    private void initComponents(){
        if (!injected) {
            initLogging();
            FcmTokenManager.init(context);
            PackageHelper.initialize(context);
            FeatureFlags.init(context);
            EventsDbHelper.init(context);
            LicenseManager.initialize(context);
            NetworkHelper.init(context);
            ActivationManager.init(context);
            ServerApi.init(context);
            BackgroundScanAlarmManager.init(context);
            AppsDbHelper.init(context);
            DeviceSettingsScanner.init(context);
            initLacoon(context);
            SecurityStatusManager.initialize(context);
            WhiteListManager.init(context);
            AppThreatManager.init(context,false);
            PermissionLogger.initialize(context);
            ZaNotificationManager.init(context);
            com.velrino.zonealarm.mobilesecurity.VendorTokenRegistrar.init(context);
            StagefrightDetector.init(context);
            FileSearchScheduler.init(context);
            GallarixSdkManager.create(context);
            SmsManager.init(context);
            UrlFilteringManager.setup(context);
            TrialNotifier.getInstance();
            AnalyticsRegistry.initialize(this, false);
            SplashActivity.InitMonitor.create();
            AppStartManager.init(context);
            AppEventDB.initialize(context);

            // Same preferences file that VendorTokenRegistrar.activateCode writes the temp license
            // into and that checkToken reads the header token from.
            prefs = getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);

            vendorStore = WifiInfoDatabase.getInstance(context);
            vendorInfo = LicenseManager.getInstance();
            lacoonManager = RootScanner.getInstance();
            tokenManager = ServerApi.getInstance();
            notificationManager = ZaNotificationManager.getInstance();
            fcmManager = FcmTokenManager.getInstance();
            appLifecycle = FeatureFlags.getInstance();
            // Must follow FeatureFlags.init, since appLifecycle comes from
            // FeatureFlags.getInstance().
            appLifecycle.initLaunchDarkly(this);
        }else{
            initLogging();
        }

    }

    /**
     * The tutorial key defaults to true when absent, so on a first launch, and for as long as the
     * key stays true, every stored vendorStore entry is deleted.
     */
    private void maybeRunStartup(){
        if (prefs.getBoolean(PreferenceKeys.shouldShowTutorialKey, true)){
            vendorStore.deleteAll();
        }
    }

    /**
     * A missing header token triggers a request on a new thread, so onCreate does not block on
     * that call; an empty string counts as present and is kept.
     */
    private void checkToken(){
        String token = prefs.getString(PreferenceKeys.zaHeaderTokenKey, null);
        if (token == null){
            AppLogger.info("ZAApplication - No token found, requesting new one");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServerApi.getInstance().requestTokenAsync(true);
                }
            }).start();

        }else{
            AppLogger.info("ZAApplication - Token found, skipping it");
        }
    }

    /**
     * The network notification is posted only if a last CheckResult exists. The app, APK and
     * device notifications are posted only outside injected mode, and DeviceNotification(1) only
     * when the root scanner reports a rooted device.
     */
    private void updateNotifications(){
        AppLogger.info("Update Notifications");
        CheckResult currentNetwork = CheckResult.getLast(context);
        if (currentNetwork != null)
            notificationManager.handleAction(new NetworkNotification(context, currentNetwork));

        if (!injected) {
            notificationManager.handleAction(new MalwareAppsNotification());
            notificationManager.handleAction(new ApkThreatNotification());
            notificationManager.handleAction(new DeviceNotification(2));
            if (lacoonManager.isRooted())
                notificationManager.handleAction(new DeviceNotification(1));
        }
    }

    private void initLogging(){
        // isFlagSet selects the level: unset gives LEVEL_INFO, set gives LEVEL_DEBUG.
        if (!appInfo.isFlagSet()) { //if the QA flag is not set, we write info
            AppLogger.init(this, AppLogger.LEVEL_INFO);
        }else{ //if the QA flag is set, we write everything
            AppLogger.init(this, AppLogger.LEVEL_DEBUG);
        }
        // Replaces any earlier default uncaught-exception handler for every thread in the process
        // with CrashLogHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler());
        AppLogger.info("Log initiated");

        // Mirrors the condition in initCrashlytics in negated form and only logs which reason kept
        // Crashlytics off; nothing is started here.
        if (!isProduction() || ZaApplication.hasFlag(2)){
            if (ZaApplication.hasFlag(2)) {
                AppLogger.info("Crashlytics is not active (vendor not support it)");
            } else {
                AppLogger.debug("Crashlytics is not active (debug mode)");
            }
        }

    }

    /**
     * Sets up the root detection prefs, network probe and file store, with RootScanner last;
     * initComponents reads RootScanner.getInstance() only after this.
     */
    private void initLacoon(Context context){
        RootDetectorPrefs.init(context);
        NetworkProbe.init(context);
        FileStore.init(context);
        RootScanner.init(context);
    }

    /**
     * synchronized together with the null check keeps the static tracker from being created twice;
     * dry run follows the QA flag, so QA builds do not send hits.
     */
    private synchronized void initAnalytics() {
        if (analyticsTracker == null && !injected) {
            analyticsTracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker(R.xml.global_tracker);
            GoogleAnalytics.getInstance((Context) this).setDryRun(appInfo.isFlagSet());
        }
    }

    /**
     * Null until initAnalytics has run in a non-injected instance; callers such as
     * VendorTokenRegistrar.activateCode check for null.
     */
    public static Tracker getTracker() {
        return analyticsTracker;
    }

    /**
     * A missing package entry only logs a warning, so startup continues.
     */
    private void logDeviceInfo(){
        AppLogger.info("Device's name = "+ Build.MODEL);
        AppLogger.info("Device's android version = "+ Build.VERSION.SDK_INT);
        try {
            AppLogger.info("App version = "+appInfo.getAppVersionWithCode() +
                    (appInfo.isFlagSet()? " QA": ""));
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.warn("Failed to log application version");
        }
    }


}
