package com.velrino.zonealarm.mobilesecurity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.VendorTokenRegistrar;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.callbacks.LifecycleListener;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback2;
import com.velrino.zonealarm.mobilesecurity.lacoon.mitm.MitmIntentService;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.services.filemonitoring.FileSearchScheduler;
import com.velrino.zonealarm.mobilesecurity.sms.SmsManager;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the app's modules after start-up: the SDK and URL filtering are initialized (again where their
 * last init failed); once the tutorial is done, the background jobs are registered and, while the licence
 * is active, protection starts (file search, download monitoring, SMS, foreground service, SDK, ONP).
 * Without an active licence an activation is asked for instead.
 */
public class AppStartManager {
    private static AppStartManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private boolean listenersRegistered;

    private AppStartManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppStartManager(context);
    }

    public static AppStartManager getInstance() {
        return instance;
    }

    private List<LifecycleListener> modules() {
        return Arrays.asList(GallarixSdkManager.getInstance(), UrlFilteringManager.getInstance());
    }

    /**
     * Initializes every module; with the tutorial done (or not shown at all), start follows.
     */
    public void startModules(boolean appStart) {
        for (LifecycleListener module : modules()) {
            initModule(module);
        }
        if (appStart && !prefs.getBoolean(PreferenceKeys.shouldShowTutorialKey, true)) {
            start();
        }
    }

    /**
     * Initializes again the modules whose last init failed.
     */
    public void refresh() {
        for (LifecycleListener module : modules()) {
            if (module.shouldTryInitAgain()) {
                initModule(module);
            }
        }
    }

    private void initModule(LifecycleListener module) {
        AppLogger.info("Init " + module.getName());
        module.init();
    }

    public void start() {
        synchronized (this) {
            if (!listenersRegistered) {
                listenersRegistered = true;
                BackgroundScanAlarmManager alarms = BackgroundScanAlarmManager.getInstance();
                alarms.addListener(FileSearchScheduler.getInstance());
                alarms.addListener(SmsManager.getInstance().getBackgroundListener());
                alarms.addListener(new MitmIntentService());
            }
        }
        if (LicenseManager.getInstance().isActive()) {
            AppLogger.info("AppStartManager - licence active, starting protection");
            FileSearchScheduler.getInstance().scheduleAlarm();
            setDownloadDirectory();
            SmsManager.getInstance().startServices();
            VendorTokenRegistrar.startProtection(context);
        } else {
            AppLogger.info("AppStartManager - no active licence, asking for activation");
            LicenseManager.getInstance().registerFromInstallReferrer(ZaApplication.getTracker());
            VendorTokenRegistrar.getInstance().requestToken(new ActivationCallback2() {
                @Override
                public void onSuccess() {
                    onLicenseUpdate();
                }

                @Override
                public void onError(int errorCode) {
                    AppLogger.info("AppStartManager - activation refused: " + errorCode);
                }
            });
        }
    }

    public void onLicenseUpdate() {
        if (LicenseManager.getInstance().isActive()) {
            start();
        }
    }

    /**
     * Watches the download folder for new APK files.
     */
    public void setDownloadDirectory() {
        AppUtils.getInstance().startDirectoryMonitor(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }
}
