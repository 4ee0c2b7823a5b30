/*
 * Picks a version-specific implementation once, when the class loads, and routes every static
 * helper to it. Callers get the fitting Android API for HTML parsing, view backgrounds, locale,
 * screen state, network lookup, airplane mode, cookie clearing, receiver registration, SMS
 * observation and notification priority. The implementations form one inheritance chain from
 * BaseImpl up to OreoImpl, and each overrides only what its API level changes. Runtime receiver
 * registration keeps the receiver in a static field, so repeat registrations are skipped and
 * unregister can find it. Otherwise the manifest component is enabled or disabled through Utils.
 */
package com.gallarix.core.common.utils;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.components.services.SMSService;

import java.util.Locale;

public final class ApiProxy {

    static {
        // Checks run newest first, so the first match is the highest supported level. E.g. SDK 25
        // fails O (26) but passes N (24), giving NougatImpl, which still inherits the Marshmallow
        // and older overrides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Impl = new OreoImpl();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Impl = new NougatImpl();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Impl = new MarshmallowImpl();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Impl = new LollipopImpl();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            Impl = new KitKatWatchImpl();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Impl = new JellyBeanMR1Impl();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Impl = new JellyBeanImpl();

        } else {
            Impl = new BaseImpl();
        }
    }

    public static CharSequence processHtml(String source) {
        return Impl.processHtml(source);
    }

    public static void setViewBackground(View v, Drawable d) {
        Impl.setViewBackground(v, d);
    }

    public static int getSharedPreferencesMode() {
        return Impl.getPreferencesMode();
    }

    public static Locale getLocale(Context ctx) {
        return Impl.getLocale(ctx);
    }

    public static boolean isScreenOn(PowerManager pm) {
        return Impl.isScreenOn(pm);
    }

    public static NetworkInfo getNetworkInfo(ConnectivityManager cm, int type) {
        return Impl.getNetworkInfo(cm, type);
    }

    public static boolean isAirplaneModeOn(Context ctx) {
        return Impl.isAirplaneModeOn(ctx);
    }

    public static void removeSessionCookies(Context context, CookieManager cm) {
        Impl.removeSessionCookies(context, cm);
    }

    public static void registerApkUpdateReceiver(Context context, Utils utils) {
        Impl.registerApkUpdateReceiver(context, utils);
    }

    public static void unRegisterApkUpdateReceiver(Context context, Utils utils) {
        Impl.unRegisterApkUpdateReceiver(context, utils);
    }

    public static void registerConnectivityListeners(Context context, Utils utils) {
        Impl.registerConnectivityListeners(context, utils);
    }

    public static void unregisterConnectivityListeners(Context context, Utils utils) {
        Impl.unregisterConnectivityListeners(context, utils);
    }

    public static void cancelSMSObserving(Context context, IJobEnqueue jobManager) {
        Impl.cancelSMSObserving(context, jobManager);
    }

    public static void startSMSObserving(Context context, IJobEnqueue jobManager) {
        Impl.startSMSObserving(context, jobManager);
    }

    public static void setHighPriorityNotification(NotificationCompat.Builder n) {
        Impl.setHighPriorityNotification(n);
    }

    /**
     * Adds runtime registration of the package-change receiver. The choice depends on the app's
     * target SDK, not only the device level.
     */
    @TargetApi(26)
    private static class OreoImpl extends NougatImpl {

        /**
         * Static, so it outlives any single OreoImpl; non-null means a receiver is currently
         * registered through this path.
         */
        private static BroadcastReceiver apkUpdateReceiver = null;

        private OreoImpl() {
            super();
        }

        // for target api >= 26, register dynamically for package added/replaced/removed actions
        @Override
        public void registerApkUpdateReceiver(Context context, Utils utils) {
            // A target below 26 falls back to enabling the manifest component through BaseImpl,
            // even on an Oreo device.
            int api = utils.getTargetSdkVersion();
            LogFacade.logInfo("targetSdkVersion: " + api);

            if (api >= Build.VERSION_CODES.O) {
                // Guards against registering a second receiver, which would deliver each package
                // broadcast twice.
                if (apkUpdateReceiver == null) {
                    LogFacade.logInfo("registering ApkUpdateReceiver for target api >= 26");

                    apkUpdateReceiver = new ApkUpdateReceiver();
                    final IntentFilter filter = new IntentFilter();

                    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                    // Package broadcasts carry a package: URI, and a filter without a data scheme
                    // would match none of them.
                    filter.addDataScheme("package");

                    context.registerReceiver(apkUpdateReceiver, filter);

                } else {
                    LogFacade.logInfo("ApkUpdateReceiver already registered");
                }
            } else {
                super.registerApkUpdateReceiver(context, utils);
            }
        }

        @Override
        public void unRegisterApkUpdateReceiver(Context context, Utils utils) {
            // Removes the runtime receiver if one exists, then also disables the manifest
            // component through BaseImpl. Both registration paths therefore end disabled.
            if (apkUpdateReceiver != null) {
                context.unregisterReceiver(apkUpdateReceiver);
                apkUpdateReceiver = null;
            }

            super.unRegisterApkUpdateReceiver(context, utils);
        }
    }

    @TargetApi(24)
    private static class NougatImpl extends MarshmallowImpl {

        /**
         * Holds the runtime-registered connectivity receiver so that unregister can remove the
         * exact instance.
         */
        private static ConnectivityChangeReceiver sConnectivityChangeReceiver;

        private NougatImpl() {
            super();
        }

        @Override
        public Locale getLocale(Context ctx) {
            // Takes the first entry of the locale list, which is the user's top preference.
            return ctx.getResources().getConfiguration().getLocales().get(0);
        }

        @Override
        public CharSequence processHtml(String source) {
            // Legacy mode keeps the block spacing of the one-argument fromHtml used by BaseImpl.
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }

        // for target api >= 24, register dynamically for CONNECTIVITY_ACTION action
        @Override
        public void registerConnectivityListeners(Context context, Utils utils) {
            int api = utils.getTargetSdkVersion();
            LogFacade.logInfo("targetSdkVersion: " + api);

            if (api >= Build.VERSION_CODES.N) {
                LogFacade.logInfo("registering ConnectivityChangeReceiver for target api >= 24");
                // The message above is logged even when this branch then finds a receiver already
                // registered.
                if (null == sConnectivityChangeReceiver) {
                    ConnectivityChangeReceiver receiver = new ConnectivityChangeReceiver();
                    final IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    context.registerReceiver(receiver, filter);
                    // The field is set only after registerReceiver returns. If registration
                    // throws, the field stays null and a later call tries again.
                    sConnectivityChangeReceiver = receiver;
                } else {
                    LogFacade.logInfo("ConnectivityChangeReceiver already registered");
                }
            } else {
                super.registerConnectivityListeners(context, utils);
            }
        }

        @Override
        public void unregisterConnectivityListeners(Context context, Utils utils) {
            LogFacade.logInfo("Unregistering ConnectivityChangeReceiver for target api >= 24");
            // The super call below also disables the manifest component, whichever path did the
            // registration.
            if (sConnectivityChangeReceiver != null) {
                context.unregisterReceiver(sConnectivityChangeReceiver);
                sConnectivityChangeReceiver = null;
            }

            super.unregisterConnectivityListeners(context, utils);
        }

        @Override
        void cancelSMSObserving(Context context, IJobEnqueue jobManager) {
            // Utils.isSDKLibrary decides between job-based observation and the SMSService used by
            // BaseImpl.
            if (Utils.isSDKLibrary()) {
                jobManager.cancelAllJobsByType("SMS_OBSERVER_JOB");
            } else {
                super.cancelSMSObserving(context, jobManager);
            }
        }

        @Override
        public void startSMSObserving(Context context, IJobEnqueue jobManager) {
            if (Utils.isSDKLibrary()) {
                // Uses the job type string that cancelSMSObserving cancels by, so start and cancel
                // must keep the same name.
                jobManager.startJobWithContentUriTrigger("SMS_OBSERVER_JOB", IJobEnqueue.JobHandlerPolicy.KEEP, 0L,
                        null, null, Uri.parse("content://mms-sms/conversations"));
            } else {
                super.startSMSObserving(context, jobManager);
            }
        }

        @Override
        public void setHighPriorityNotification(NotificationCompat.Builder n) {
            n.setPriority(4);
        }
    }

    @TargetApi(23)
    private static class MarshmallowImpl extends LollipopImpl {

        private MarshmallowImpl() {
            super();
        }

        /**
         * Scans all networks and returns the first whose legacy type equals the requested one, or
         * null if none match. Networks whose info is null are skipped.
         */
        @Override
        public NetworkInfo getNetworkInfo(ConnectivityManager cm, int type) {
            NetworkInfo result = null;

            Network[] networks = cm.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);

                if (networkInfo != null && type == networkInfo.getType()) {
                    result = networkInfo;
                    break;
                }
            }

            return result;
        }
    }


    @TargetApi(21)
    private static class LollipopImpl extends KitKatWatchImpl {
        private LollipopImpl() {
            super();
        }

        @Override
        public void removeSessionCookies(Context context, CookieManager cm) {
            // A null callback means the outcome is not reported. flush then writes the cookie
            // store to persistent storage.
            cm.removeSessionCookies(null);
            cm.flush();
        }
    }

    @TargetApi(20)
    private static class KitKatWatchImpl extends JellyBeanMR1Impl {

        private KitKatWatchImpl() {
            super();
        }

        @Override
        public boolean isScreenOn(PowerManager pm) {
            // isInteractive replaces isScreenOn from API 20 and reports whether the device is
            // ready for user interaction.
            return pm.isInteractive();
        }
    }

    @TargetApi(17)
    private static class JellyBeanMR1Impl extends JellyBeanImpl {

        private JellyBeanMR1Impl() {
            super();
        }

        @Override
        public boolean isAirplaneModeOn(Context ctx) {
            // The airplane setting lives in Settings.Global from API 17. An unset value defaults
            // to 0, meaning off.
            return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    @TargetApi(16)
    private static class JellyBeanImpl extends BaseImpl {
        private JellyBeanImpl() {
            super();
        }

        @Override
        public void setViewBackground(View v, Drawable d) {
            v.setBackground(d);
        }
    }

    /**
     * Fallback implementation for every method; the subclasses above override only the calls their
     * API level changes.
     */
    @TargetApi(1)
    private static class BaseImpl {

        public CharSequence processHtml(String source) {
            return Html.fromHtml(source);
        }

        public void setViewBackground(View v, Drawable d) {
            v.setBackgroundDrawable(d);
        }

        public Locale getLocale(Context ctx) {
            return ctx.getResources().getConfiguration().locale;
        }

        public boolean isScreenOn(PowerManager pm) {
            return pm.isScreenOn();
        }

        /**
         * No subclass overrides this, so every version gets multi-process preferences.
         */
        public int getPreferencesMode() {
            return Context.MODE_MULTI_PROCESS;
        }


        public NetworkInfo getNetworkInfo(ConnectivityManager cm, int type) {
            return cm.getNetworkInfo(type);
        }

        public boolean isAirplaneModeOn(Context ctx) {
            return Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }

        public void removeSessionCookies(Context context, CookieManager cm) {
            // createInstance must run before getInstance, which otherwise throws
            // IllegalStateException.
            CookieSyncManager.createInstance(context);
            cm.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }

        public void registerApkUpdateReceiver(Context context, Utils utils) {
            LogFacade.logInfo("registering ApkUpdateReceiver for target api lower than 26");
            // On lower targets the receiver is declared in the manifest, so enabling or disabling
            // its component turns delivery on or off.
            utils.setComponent(new ComponentName(context, ApkUpdateReceiver.class), true);
        }

        public void unRegisterApkUpdateReceiver(Context context, Utils utils) {
            LogFacade.logInfo("unregister ApkUpdateReceiver for target api lower than 26");
            utils.setComponent(new ComponentName(context, ApkUpdateReceiver.class), false);
        }

        public void registerConnectivityListeners(Context context, Utils utils) {
            LogFacade.logInfo("registering ConnectivityChangeReceiver for target api lower than 21");
            utils.setComponent(new ComponentName(context, ConnectivityChangeReceiver.class), true);
        }

        public void unregisterConnectivityListeners(Context context, Utils utils) {
            LogFacade.logInfo("unregister ConnectivityChangeReceiver for target api lower than 21");
            utils.setComponent(new ComponentName(context, ConnectivityChangeReceiver.class), false);
        }

        void cancelSMSObserving(Context context, IJobEnqueue jobManager) {
            // The job manager is not used on this path. Observation runs in SMSService, started
            // and stopped by explicit intents.
            context.stopService(new Intent(context, SMSService.class));
        }

        public void startSMSObserving(Context context, IJobEnqueue jobManager) {
            context.startService(new Intent(context, SMSService.class));
        }

        public void setHighPriorityNotification(NotificationCompat.Builder n) {
            n.setPriority(1);
        }
    }

    /**
     * Declared without an initializer, so the value set in the static block above is kept.
     * Initializers run in textual order, so adding one here would overwrite that choice.
     */
    private static BaseImpl Impl;
}
