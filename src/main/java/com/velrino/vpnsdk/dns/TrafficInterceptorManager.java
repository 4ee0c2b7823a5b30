/*
 * Runs an Android VPN service that sends device traffic through a local TUN interface into a DNS
 * responder, which decides actions with an ActionResolver and the policy pushed through the
 * binder. Clients drive it with intents: CONNECT loads the native libraries, builds the VPN
 * manager, registers network-capable app UIDs in init, then start establishes the interface and
 * starts the responder; DISCONNECT and revocation tear it down. Static state (the descriptor,
 * excluded networks, excluded apps, chosen local address and error listener) is shared by all
 * instances and survives restarts. Read failures, address collisions and policy changes all lead
 * to one restart runnable on a background executor, while captive-portal and peer-to-peer Wi-Fi
 * events stop interception and re-send CONNECT later. MITM mitigation actions are passed to a
 * lazily built VpnSdkManager and answered by broadcast.
 */
package com.velrino.vpnsdk.dns;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.velrino.urlrsdk.DomainActionResolver;
import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.ZeroPhishingManager;
import com.velrino.urlrsdk.manager.URLFInfo;
import com.velrino.urlrsdk.model.ActionResolver;
import com.velrino.urlrsdk.model.ExceptionList;
import com.velrino.urlrsdk.model.Policy;
import com.velrino.urlrsdk.model.UrlrInspections;
import com.velrino.urlrsdk.model.UrlrStatistics;
import com.velrino.urlrsdk.utils.HttpUtils;
import com.velrino.urlrsdk.utils.Ipv4Utils;
import com.velrino.urlrsdk.utils.P2PWifiDisconnectWatcher;
import com.velrino.urlrsdk.utils.EncryptedPreferences;
import com.velrino.vpnsdk.VpnSdkManager;
import com.velrino.vpnsdk.core.EventBroadcaster;
import com.velrino.vpnsdk.interfaces.NetworkListener;
import com.velrino.vpnsdk.interfaces.RevokeListener;
import com.velrino.vpnsdk.interfaces.ReaderExceptionListener;
import com.velrino.vpnsdk.interfaces.SocketProtector;
import com.velrino.vpnsdk.log.LogController;
import com.velrino.vpnsdk.model.DnsParams;
import com.velrino.vpnsdk.model.LoginLogDetails;
import com.velrino.vpnsdk.model.ResponderPolicy;
import com.velrino.vpnsdk.model.SetupResult;
import com.velrino.vpnsdk.model.TunnelConfiguration;
import com.velrino.vpnsdk.model.VpnGwConfiguration;
import com.velrino.vpnsdk.utils.Utils;
import com.velrino.vpnsdk.utils.AppExecutors;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main TrafficInterceptor class
 * Responsible for following
 * 1. Start the VPN interface and implement necessary hook to intercept & forward network traffic
 * 2. Process the incoming traffic using Reputation SDK for further operation of URLF or URLR
 * 3. Maintain internal status of the VPN interface and traffic
 * 4. Send Broadcast events for start/stop/revoke of VPN interface
 * 5. Send Broadcast for native library load failure
 */
public class TrafficInterceptorManager extends VpnService implements P2PWifiDisconnectWatcher.Listener, NetworkListener, ReaderExceptionListener, SocketProtector {

    /**
     * True after start succeeds, until performStop. onStartCommand uses it to choose START_STICKY
     * or START_NOT_STICKY, and several callbacks ignore events while it is false.
     */
    private boolean started = false;
    /**
     * Set by the first reader failure and cleared by restart, so a burst of failures queues one
     * restart rather than many.
     */
    private AtomicBoolean reader_exception = new AtomicBoolean(false);

    private final ConnectivityReceiver connectivityReceiver;
    /**
     * DNS server advertised on the default-mode interface. It is also handed to the responder in
     * default mode, and by startWithFds when no server is given.
     */
    public static final String DUMMY_DNS = "203.0.113.2";
    /**
     * Interface address used below API 21, and on newer versions when no address could be chosen
     * from the current subnets.
     */
    public static final String DUMMY_ADDRESS = "10.254.254.254";
    /**
     * Server passed by startWithFds. start clears it, and default mode passes DUMMY_DNS to the
     * responder regardless.
     */
    private String dnsServer;
    private ActionResolver resolver;
    /**
     * Set by establish to whatever chooseFreeAddress returned, possibly null; onDnsChanged tests
     * it against the current subnets for a collision. It stays untouched below API 21.
     */
    private static InetAddress localAddress;
    /**
     * Set by establishWithVpn. When non-null, restart passes failures to it instead of rebuilding
     * the interface, and onRevoke forwards revocation to it. It is static, so it outlives the
     * instance that set it.
     */
    private static RevokeListener errorListener;

    /**
     * Packages kept off the VPN when the workaround policy has no subnets. It is loaded from
     * encrypted preferences or the built-in default and replaced by setExcluded. Every access in
     * this class holds vpnParamsCS.
     */
    private static final Set<String> WORKAROUND_APP_WHITELIST = new HashSet<>();

    /**
     * Packages whose shared UID name matched a system prefix in init. They are kept out of the
     * responder's UID table and disallowed from the VPN by doDlWorkaround. init only adds to this
     * set, without taking vpnParamsCS.
     */
    private static final Set<String> SYSTEM_WORKAROUND_APP_WHITELIST = new HashSet<>();

    /**
     * IPv4 CIDR blocks left out of the default-mode routes by excludeNetworks. It follows the same
     * loading, persistence and locking rules as WORKAROUND_APP_WHITELIST.
     */
    private final static Set<String> EXCLUDED_NETWORKS_LIST = new HashSet<>();

    /**
     * Guards both editable lists and their persistence, so code holding it sees only complete
     * lists.
     */
    private static final Object vpnParamsCS = new Object();

    private static final String[] EXCLUDED_NETWORKS_LIST_DEFAULT = {
            // Tethering and hotspot networks
            "192.168.42.0/24", "192.168.43.0/24", "192.168.44.0/24",
            "192.168.49.0/24", "192.168.45.0/24", "192.168.46.0/24", "192.168.47.0/24", "192.168.48.0/24",
            // Multicast
            "224.0.0.0/24", "224.0.1.0/24", "224.0.2.0/23", "224.0.4.0/22", "224.0.8.0/21",
            "224.0.16.0/20", "224.0.32.0/19", "224.0.64.0/18", "224.0.128.0/17", "224.3.0.0/16",
            "224.4.0.0/16", "232.0.0.0/8", "233.0.0.0/9", "233.128.0.0/10", "233.192.0.0/11",
            "233.224.0.0/12", "233.240.0.0/13", "233.248.0.0/14", "233.252.0.0/14", "234.0.0.0/8",
            "239.0.0.0/8"
    };

    /**
     * Fallback package list used when preferences hold none. Packages that are not installed do no
     * harm, because doDlWorkaround catches the exception for each package separately.
     */
    private static final String[] WORKAROUND_APP_WHITELIST_DEFAULT = {
            "com.android.vending", "com.google.android.gms", "com.google.android.music",
            "com.google.android.apps.photos", "com.google.android.contacts", "com.google.android.dialer",
            "com.google.android.apps.maps", "com.google.android.youtube",
            "com.google.android.inputmethod.latin", "android.uid.lgapps", "com.lge.lgworld",
            "com.lge.sizechangable.weather.platform", "com.sec.android.app.samsungapps", "com.osp.app.signin",
            "com.sec.spp.push", "com.samsung.android.spay", "com.sec.android.app.shealth", "com.samsung.accessory.wmanager",
            "com.xiaomi.xmsf", "com.xiaomi.discover", "com.xiaomi.account", "com.xiaomi.simactivate.service",
            "com.lbe.security.miui", "com.miui.analytics",
            "com.touchtype.swiftkey", // SwiftKey Keyboard
            "com.amazon.mShop.android.shopping",
            "com.spotify.music",
            "com.amazon.mp3", //Amazon Music
            "com.netflix.mediaclient",
            "com.unicell.pangoandroid",
            "com.waze",
            "com.google.android.apps.translate",
            "com.irobot.home", //iRobot HOME
            "com.google.android.apps.chromecast.app", //Google Home
            "tv.peel.smartremote", //Peel Smart Remote
            "com.broadlink.neutralapp", //e-Family
            "com.sonos.acr", //Sonos
            "com.gettaxi.android", //Gett: Taxi & Black Car Service
            "com.duokan.phone.remotecontroller"
    };

    final static String[] knownBrowsers = {
            "com.brave.browser",
            "mobi.mgeek.TunnyBrowser",
            "com.ecosia.android",
            "org.mozilla.firefox",
            "org.mozilla.focus",
            "com.flynx",
            "com.android.chrome",
            "acr.browser.lightning",
            "acr.browser.barebones",
            "arun.com.chromer",
            "com.microsoft.emmx",
            "com.fevdev.nakedbrowser",
            "com.fevdev.nakedbrowserlts",
            "com.opera.browser",
            "com.opera.mini.native",
            "com.opera.mini.native.beta",
            "com.opera.touch",
            "com.opera.browser.beta",
            "com.transsion.phoenix",
            "com.UCMobile.intl",
            "com.uc.browser.en",
            "com.cake.browser",
            "com.yandex.browser",
            "com.sec.android.app.sbrowser",
            "com.sec.android.app.sbrowser.beta",
            "com.google.android.gm",
            "com.duckduckgo.mobile.android",
    };

    /**
     * Intent actions dispatched by onStartCommand. The static helpers at the end of the class
     * build these intents.
     */
    private static final String ACTION_CONNECT = "com.velrino.vpnsdk.dns.TrafficInterceptorManager.CONNECT";
    private static final String ACTION_DISCONNECT = "com.velrino.vpnsdk.dns.TrafficInterceptorManager.DISCONNECT";
    private static final String ACTION_ENABLE_SSL_INSPECTION = "com.velrino.vpnsdk.dns.TrafficInterceptorManager.ACTION_ENABLE_SSL_INSPECTION";
    private static final String ACTION_SET_MITM_MITIGATION = "com.velrino.vpnsdk.dns.TrafficInterceptorManager.ACTION_SET_MITMM";
    private static final String ACTION_START_MITM_MITIGATION = "com.velrino.vpnsdk.dns.TrafficInterceptorManager.ACTION_START_MITMM";
    private static final String ACTION_STOP_MITM_MITIGATION = "com.velrino.vpnsdk.dns.TrafficInterceptorManager.ACTION_STOP_MITMM";
    private static final String ACTION_STATUS_MITM_MITIGATION = "com.velrino.vpnsdk.dns.TrafficInterceptorManager.ACTION_STATUS_MITMM";
    /**
     * Extra keys written by setMitmMitigation and read by the SET_MITMM branch of onStartCommand.
     */
    private static final String EXTRA_CONFIGURATION = "configuration";
    private static final String EXTRA_LOGIN_LOG_DETAILS = "login_log_details";
    private static final String EXTRA_SECRET = "secret";
    private static final boolean includeOnlyBrowsers = false;
    private static final String TAG = "TrafficInterceptorMgr";
    /**
     * Own package name, recorded on the first start call. doDlWorkaround disallows it, so this
     * app's own traffic bypasses the interface.
     */
    private static String myAppPackageName;
    /**
     * Single-thread scheduler for captive-portal polling, created on first use under the class
     * lock.
     */
    private static ScheduledExecutorService execService;
    private static final boolean UseNetGuardRoutes = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP ? false : true;
    private static final String WORKAROUND_APP_WHITELIST_KEY = "WORKAROUND_APP_WHITELIST_KEY";
    private static final String EXCLUDED_NETWORKS_LIST_KEY = "EXCLUDED_NETWORKS_LIST_KEY";
    /**
     * Built once by ensureVPN and used by the MITM branches. Each branch copies it to a local and
     * returns START_NOT_STICKY if it is still null.
     */
    private static volatile VpnSdkManager vpn;
    private static final Object vpnLock = new Object();
    /**
     * Set only after both native libraries load; read by the binder's isNativeLoaded.
     */
    private static volatile boolean sNativeLoaded = false;

    /**
     * Schedules one connectivity check 5 seconds out. A failed connection or a suspected portal
     * schedules the next check the same way, so polling repeats every 5 seconds until any other
     * status comes back; CONNECT is then sent to restart the interception that
     * onCaptivePortalDetected stopped. A scheduling error is logged and ends the polling.
     */
    private static void captivePortalPoll() {
        final int CAPTIVE_CHECK_DELAY = (int) TimeUnit.SECONDS.toMillis(5);
        synchronized (TrafficInterceptorManager.class) {
            // Creating the scheduler under the class lock keeps concurrent first calls from
            // building two of them.
            if (execService == null) {
                execService = Executors.newScheduledThreadPool(1);
            }
        }
        try {
            execService.schedule(new Runnable() {
                @Override
                public void run() {
                    // The check runs on the scheduler thread, not on the caller's.
                    HttpUtils.CaptivePortalStatus state = HttpUtils.checkInternetConnection();
                    switch (state) {
                        case ConnectionFailed:
                            captivePortalPoll();
                            break;
                        case CaptivePortalSuspected:
                            captivePortalPoll();
                            break;
                        default:
                            UrlReputationSdk.LogD(TAG, "captivePortalPoll: restart");
                            // Sends CONNECT; onStartCommand starts interception only if it is not
                            // already started.
                            startService(UrlReputationSdk.getContext());
                            break;
                    }
                }
            }, CAPTIVE_CHECK_DELAY, TimeUnit.MILLISECONDS);
            UrlReputationSdk.LogV(TAG, "captivePortalPoll: dispatched");
        } catch (Throwable t) {
            UrlReputationSdk.LogE(TAG, "captivePortalPoll: " + t.toString());
        }
    }

    /**
     * Rebuilds both lists from encrypted preferences. A stored list that is absent or empty falls
     * back to the built-in default, so an empty stored list reads back as the default.
     */
    private static void loadVPNConfig() {
        synchronized (vpnParamsCS) {
            // Clear and refill happen in one locked block, so other holders of vpnParamsCS never
            // see a half-filled list.
            WORKAROUND_APP_WHITELIST.clear();
            ArrayList<String> list = EncryptedPreferences.getSecureStringList(WORKAROUND_APP_WHITELIST_KEY);
            if (list != null && !list.isEmpty())
                WORKAROUND_APP_WHITELIST.addAll(list);
            else
                WORKAROUND_APP_WHITELIST.addAll(Arrays.asList(WORKAROUND_APP_WHITELIST_DEFAULT));

            EXCLUDED_NETWORKS_LIST.clear();
            list = EncryptedPreferences.getSecureStringList(EXCLUDED_NETWORKS_LIST_KEY);
            if (list != null && !list.isEmpty())
                EXCLUDED_NETWORKS_LIST.addAll(list);
            else
                EXCLUDED_NETWORKS_LIST.addAll(Arrays.asList(EXCLUDED_NETWORKS_LIST_DEFAULT));
        }
    }

    /**
     * Persists the current lists. It is called after a successful start and after setExcluded
     * changes them, so the stored copy matches what the next interface is built from.
     */
    static void saveVPNConfig() {
        synchronized (vpnParamsCS) {
            EncryptedPreferences.putSecureStringList(WORKAROUND_APP_WHITELIST_KEY, WORKAROUND_APP_WHITELIST);
            EncryptedPreferences.putSecureStringList(EXCLUDED_NETWORKS_LIST_KEY, EXCLUDED_NETWORKS_LIST);
        }
    }

    /**
     * In tunnel mode (errorListener set) the owner decides what to do. Otherwise the responder is
     * stopped, the descriptor closed, the default interface rebuilt and the responder restarted on
     * the new descriptor. In default mode reader_exception is cleared only after establish, so a
     * read failure reported while the old interface is torn down does not queue a second restart.
     * In tunnel mode it is cleared once the owner has been notified.
     */
    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            if (errorListener != null) {
                errorListener.onError();
                reader_exception.set(false);
            } else {
                doStop();

                // establish(null) asks for a fresh local address, which is what clears a collision
                // reported by onDnsChanged.
                establish(null);
                reader_exception.set(false);
                // If establish failed, interception stays down; startResolver(null, null) would
                // read fileDescriptor.getFd().
                if (fileDescriptor != null) {
                    if (!startResolver(null, null))
                        UrlReputationSdk.LogE(TAG, "restart failed");
                }
            }
        }
    };

    /**
     * Descriptor of the default-mode interface, static and shared. Descriptors built for a tunnel
     * configuration go to the caller without being stored here, and restoreTun clears this field.
     */
    private static ParcelFileDescriptor fileDescriptor;

    /**
     * Holds the UID blocklist, the workaround ExceptionList and the allowed TTL. These are read
     * when the interface is built and when the responder starts.
     */
    private final ResponderPolicy responderPolicy;

    /**
     * Its instance calls control this service's run loop, while its static calls set process-wide
     * data such as packages and certificates.
     */
    private final DnsResponder dnsResponder;

    /**
     * The connectivity receiver is given this service, which implements NetworkListener.
     */
    public TrafficInterceptorManager() {
        super();
        responderPolicy = new ResponderPolicy();
        dnsResponder = new DnsResponder();
        connectivityReceiver = new ConnectivityReceiver(this);
    }

    /**
     * Initialize using the given ActionResolver and register the packages that have network access.
     * Run loop is NOT started yet.
     *
     * @param resolver The ActionResolver
     * @return true if successful
     */
    public boolean init(ActionResolver resolver) {
        if (this.resolver != null) {
            UrlReputationSdk.LogW(TAG, "In init(): replacing ActionResolver");
        }
        this.resolver = resolver;
        // A resolver that also listens for network changes is subscribed to the same receiver as
        // this service.
        if (this.resolver instanceof NetworkListener)
            addDnsChangeListener((NetworkListener) this.resolver);
        // Reloads the lists so that start and doDlWorkaround use the stored values.
        loadVPNConfig();

        // These are parallel lists: entry i of networkApps names the UID at entry i of uids, and
        // setPackages receives them in that pairing.
        ArrayList<String> networkApps = new ArrayList<>();
        ArrayList<Integer> uids = new ArrayList<>();
        final PackageManager pm = UrlReputationSdk.getContext().getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : installedApps) {
            try {
                // Apps without the INTERNET permission cannot open network sockets, so they are
                // left out of the responder's UID table.
                if (pm.checkPermission(Manifest.permission.INTERNET, app.packageName) != PackageManager.PERMISSION_GRANTED)
                    continue;

                // For a shared UID the platform returns a name of the form sharedUserId:uid, which
                // the checks below rely on. A null name means the UID is unknown, and the app is
                // skipped.
                String un = pm.getNameForUid(app.uid);
                if (un == null)
                    continue;

                // System shared UIDs are not registered with the responder. They are disallowed
                // from the VPN instead, on API 21 and later.
                if (un.startsWith("android.uid.phone:") ||
                        un.startsWith("android.uid.shell:") ||
                        un.startsWith("android.uid.system:") ||
                        un.startsWith("android.uid.systemui:") ||
                        un.startsWith("android.uid.calendar:") ||
                        un.startsWith("com.google.android.calendar.uid.shared:") ||
                        un.startsWith("android.uid.nfc:") ||
                        un.startsWith("android.uid.bluetooth:") ||
                        un.startsWith("com.google.uid.shared:") ||
                        un.startsWith("android.uid.lgdrm:") ||
                        un.startsWith("android.uid.smartshare:") ||
                        un.startsWith("android.uid.lgapps:")
                ) {
                    UrlReputationSdk.LogD(TAG, "init: add to SYSTEM_WORKAROUND_APP_WHITELIST " + app.packageName + " (" + un + ")");
                    SYSTEM_WORKAROUND_APP_WHITELIST.add(app.packageName);
                    continue;
                }

                if (un.contains(".uid") || un.contains("uid."))
                    UrlReputationSdk.LogW(TAG, "uid.pkg " + app.packageName + " <" + un + ">");

                // Only the first package seen for a UID names it; later packages sharing that UID
                // add nothing here.
                if (!uids.contains(app.uid)) {
                    uids.add(app.uid);
                    networkApps.add(app.packageName);
                }

                // Also records the UID after the colon under the shared-user name. For example,
                // a.b.shared:10123 adds 10123 as a.b.shared, unless 10123 is already listed; that
                // is the case when it equals the app.uid just added above.
                if (un.contains(":")) {
                    String[] uid = un.split(":");

                    // parseInt throws on a non-numeric suffix, and the catch below then silently
                    // skips the rest of this app.
                    int uidn = Integer.parseInt(uid[1]);
                    if (uids.contains(uidn))
                        continue;

                    uids.add(uidn);
                    networkApps.add(uid[0]);
                }
            } catch (Throwable t) {
            }
        }

        // Fixed system UIDs are appended after the scan with readable names, without a duplicate
        // check.
        uids.add(1051); // DNS
        networkApps.add("DNS_resolution_daemon");

        uids.add(1021); // gpsd
        networkApps.add("GPS_daemon");

        uids.add(1020); // zeroconf
        networkApps.add("MulticastDNSResponder");

        uids.add(1013); // media UID
        networkApps.add("mediaserver_process");

        uids.add(9999); // nobody
        networkApps.add("AID_NOBODY");

        // Converting both lists in the same order keeps the name and UID pairing intact.
        String[] names = new String[networkApps.size()];
        names = networkApps.toArray(names);
        int[] uidsArray = new int[uids.size()];
        for (int i=0; i<uidsArray.length; i++)
            uidsArray[i] = uids.get(i);
        DnsResponder.setPackages(names, uidsArray);
        // The responder is told this app's own UID. If the lookup fails the call is skipped, and
        // init still returns true.
        try {
            DnsResponder.setOurPackageUID(pm.getApplicationInfo(UrlReputationSdk.getContext().getPackageName(), 0).uid);
        } catch (Throwable ignored) {
        }
        // Always true; failures for individual apps are swallowed rather than reported.
        return true;
    }

    /**
     * Default-mode start: it sets the policy, builds the interface into fileDescriptor and starts
     * the responder on it. Only on success does it persist the lists and listen for connectivity
     * changes. It returns false when either step fails; started is assigned only once the
     * responder start has been attempted.
     */
    public synchronized boolean start(Context context, int[] uids, ExceptionList exceptions) {
        if (myAppPackageName == null) {
            myAppPackageName = context.getPackageName();
            UrlReputationSdk.LogD(TAG, "myAppPackageName " + myAppPackageName);
        }
        responderPolicy.setBlocklist(uids);
        responderPolicy.setWorkaroundPolicy(exceptions);
        // Default mode does not use a supplied server: startResolver(null, null) always passes
        // DUMMY_DNS.
        dnsServer = null;

        establish(null);
        if (fileDescriptor == null) {
            UrlReputationSdk.LogE(TAG, "In start(): establish returned null");
            return false;
        }
        boolean res = startResolver(null, null);

        if (res) {
            saveVPNConfig();
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            UrlReputationSdk.LogV(TAG, "start: ConnectivityReceiver registered");
        }
        started = res;
        return res;
    }

    /**
     * Establish the TUN interface using the given VPN tunnel configuration.
     *
     * @param conf VPN configuration to use
     * @param listener onError listener to call during failures
     * @return descriptor of the established interface
     */
    public synchronized ParcelFileDescriptor establishWithVpn(TunnelConfiguration conf, RevokeListener listener) {
        // Storing the listener switches restart and onRevoke to tunnel-mode handling for all later
        // calls, because the field is static and this method does not reset it.
        errorListener = listener;
        return establish(conf);
    }

    /**
     * Rebuilds the default interface and hands its descriptor to the caller. Clearing the static
     * field means doStop no longer closes it and startResolver(null, ...) cannot use it, so the
     * caller owns it.
     */
    public synchronized ParcelFileDescriptor restoreTun() {
        ParcelFileDescriptor descriptor = establish(null);
        fileDescriptor = null;
        return descriptor;
    }

    /**
     * Start DNS responder using given TUN descriptors
     *
     * @param uids array of TUN file descriptors
     * @param dns ip address of the DNS server to use
     * @return true if successful
     */
    public synchronized boolean startWithFds(int[] uids, String dns) {
        // Only the server is recorded; started is not changed, so isStarted keeps whatever default
        // mode last set.
        this.dnsServer = dns;
        return startResolver(uids, this.dnsServer);
    }

    /**
     * Returns the run status of DNS responder
     *
     * @return true if running
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Shared teardown for stop, revoke, peer-to-peer Wi-Fi, captive portal and setExcluded.
     * Unregistering is wrapped because unregisterReceiver throws IllegalArgumentException when the
     * receiver is not registered, for example after a failed start.
     */
    private boolean performStop(Context context) {
        try {
            context.unregisterReceiver(connectivityReceiver);
        } catch (Throwable ignored) {
        }
        UrlReputationSdk.LogV(TAG, "performStop: ConnectivityReceiver unregistered");
        boolean stopped = doStop();
        // Cleared even when doStop reports failure.
        started = false;
        return stopped;
    }

    /**
     * Stop DNS responder
     *
     * @return true if successful
     */
    public synchronized boolean stop(Context context) {
        UrlReputationSdk.LogD(TAG, "onStop(): called");
        return performStop(context);
    }

    @Override
    public void onRevoke() {
        UrlReputationSdk.LogD(TAG, "onRevoke(): called");
        // Interception is shut down and the revocation is broadcast before the tunnel owner, if
        // any, is informed.
        performStop(UrlReputationSdk.getContext());
        sendBroadcast(new Intent("com.velrino.urlrsdk.ACTION_REVOKED"));

        if (errorListener != null) {
            errorListener.onRevoke();
        } else {
            UrlReputationSdk.LogE(TAG, "onRevoke(): errorListener is null!");
        }
    }

    /**
     * Add DNS change listener.
     *
     * @param l NetworkListener
     */
    public void addDnsChangeListener(NetworkListener l) {
        connectivityReceiver.addListener(l);
    }

    /**
     * Remove DNS change listener.
     *
     * @param l NetworkListener to remove
     * @return returns true if NetworkListener successfully removed
     */
    public boolean removeDnsChangeListener(NetworkListener l) {
        return connectivityReceiver.removeListener(l);
    }

    /**
     * A network change can give the device a subnet that contains the interface address. If so,
     * restart rebuilds the interface with a newly chosen address; otherwise the responder is only
     * told that it is connected. Below API 21 no address is chosen, so no collision check runs.
     */
    @Override
    public void onDnsChanged(List<String> dnsServerAddresses) {
        Log.v(TAG, "onDnsChanged()");
        boolean updated = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<LinkAddress> networks = Utils.getSubnets();
            if (networks != null && localAddress != null) {
                updated = Utils.detectCollision(networks, localAddress) != null;
                if (updated)
                    AppExecutors.submitBackground(restart);
            }
        }
        if (!updated)
            dnsResponder.connected();
    }

    @Override
    public boolean isConnected() {
        return dnsResponder.isConnected();
    }

    @Override
    public boolean haveNetworkState() {
        return true;
    }

    @Override
    public void onNetworkChange(Context context) {
    }

    /**
     * Called by the watcher registered in onP2PWifiConnected; it re-sends CONNECT.
     */
    @Override
    public void onP2PWifiDisconnected() {
        startService(UrlReputationSdk.getContext());
    }

    /**
     * While a peer-to-peer Wi-Fi link is up, interception is stopped, and a watcher waits for the
     * disconnect to start it again.
     */
    @Override
    public void onP2PWifiConnected() {
        if (!started)
            return;
        performStop(UrlReputationSdk.getContext());
        UrlReputationSdk.getContext().registerReceiver(new P2PWifiDisconnectWatcher(this),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Stops interception and starts polling; captivePortalPoll restarts it once the check reports
     * neither a failure nor a portal.
     */
    @Override
    public void onCaptivePortalDetected() {
        if (!started)
            return;
        performStop(UrlReputationSdk.getContext());
        captivePortalPoll();
    }

    @Override
    public void onConnectionLost() {
        Log.v(TAG, "connection lost");
        dnsResponder.connectionLost();
    }

    @Override
    public void onReaderException(int code, String message) {
        UrlReputationSdk.LogE(TAG, String.format(Locale.ENGLISH,
                "In onReaderException(): read failed - %s (%d)", message, code));

        // getAndSet makes the test and the update one atomic step, so among concurrent failures
        // only the first submits restart.
        boolean old = reader_exception.getAndSet(true);
        if (!old) {
            AppExecutors.submitBackground(restart);
        }
    }

    /**
     * Restart the interceptor when the workaround policy changes.
     *
     * @param policy ExceptionList object for updated exception rules.
     */
    public void onPolicyUpdated(ExceptionList policy) {
        UrlReputationSdk.LogD(TAG, "onPolicyUpdated: called");
        // Only a real change triggers restart, which tears down and rebuilds the interface; an
        // identical policy is ignored.
        if (!policy.isSameAs(responderPolicy.getWorkaroundPolicy())) {
            UrlReputationSdk.LogD(TAG, "onPolicyUpdated: policy changed");
            responderPolicy.setWorkaroundPolicy(policy);
            AppExecutors.runInBackground(restart);
        }
    }

    /**
     * Initialize the VPN interface using VPN builder, sets up all the parameters
     * including local ip-route and workaround exception for certain system applications.
     *
     * @param conf TunnelConfiguration that will initialize the tunnel
     * @return ParcelFileDescriptor as result of VpnService.Builder.establish method call
     */
    private ParcelFileDescriptor establish(TunnelConfiguration conf) {
        Builder builder = new Builder();

        // Default mode chooses the interface address locally.
        if (conf == null) {
            //Android 4.x
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // API levels below 21 always use the fixed address.
                builder.addAddress(DUMMY_ADDRESS, 32);
            } else {
                String address = DUMMY_ADDRESS;
                // Asks Utils.chooseFreeAddress for an address, given the current subnets, and
                // stores it in localAddress for onDnsChanged's collision test. A null result keeps
                // DUMMY_ADDRESS.
                List<LinkAddress> networks = Utils.getSubnets();
                if (networks != null && !networks.isEmpty()) {
                    localAddress = Utils.chooseFreeAddress(networks);
                    if (localAddress != null)
                        address = localAddress.getHostAddress();
                }
                builder.addAddress(address, 32);
            }
        } else {
            // A tunnel configuration supplies its own address.
            builder.addAddress(conf.getOm_addr(), 32);
        }

        boolean failed = false;
        // Tunnel mode always gets the full default route. Excluded networks apply only to default
        // mode above API 21.
        if (UseNetGuardRoutes && conf == null) {
            // Route everything except the excluded networks
            failed = excludeNetworks(builder);
        } else {
            builder.addRoute("0.0.0.0", 0);
        }

        // A failed route means no interface is built: null is returned and fileDescriptor is left
        // as it was.
        if (failed)
            return null;

        if (conf != null) {
            DnsParams dnsParams = conf.getDnsParams();
            if (dnsParams != null) {
                //setup resolver
                if ((dnsParams.dns1 != null) && !dnsParams.dns1.getHostAddress().equals("0.0.0.0"))
                    builder.addDnsServer(dnsParams.dns1);
                if ((dnsParams.dns2 != null) && !dnsParams.dns2.getHostAddress().equals("0.0.0.0"))
                    builder.addDnsServer(dnsParams.dns2);
                if ((dnsParams.dns3 != null) && !dnsParams.dns3.getHostAddress().equals("0.0.0.0"))
                    builder.addDnsServer(dnsParams.dns3);

                //setup search domains
                if (dnsParams.search_domains != null)
                    for (String sd : dnsParams.search_domains)
                        builder.addSearchDomain(sd);
            }
        } else
            builder.addDnsServer(DUMMY_DNS);

        // Default mode asks the responder for its MTU; tunnel mode uses the configured one.
        if (conf == null) {
            builder.setMtu(DnsResponder.getMTU());
        } else {
            builder.setMtu(conf.getTunmtu());
        }

        // Do workaround
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // addDisallowedApplication and addAllowedApplication exist only from API 21, so below
            // that the per-app rules are skipped and every app uses the interface.
            doDlWorkaround(builder);
        }

        try {
            // Builder.establish returns null when the app is not prepared for VPN use. It throws
            // IllegalStateException or IllegalArgumentException for a rejected configuration,
            // which the catch below logs.
            ParcelFileDescriptor fd = builder.establish();

            // Broadcast addresses of the current networks are passed to the logger after every
            // establish, in both modes.
            int[] broadcasts = Utils.getBroadcastAddresses(UrlReputationSdk.getContext());
            if (broadcasts != null)
                LogController.setBroadcastIPs(broadcasts);

            // Tunnel-mode descriptors go straight to the caller and do not replace the
            // default-mode field.
            if (conf != null)
                return fd;

            fileDescriptor = fd;
            if (fileDescriptor == null) {
                UrlReputationSdk.LogD(TAG, "In establish(): establish returned null");
            }
        } catch (IllegalArgumentException | IllegalStateException exc) {
            UrlReputationSdk.LogE(TAG, "In establish(): failed to establish " + exc.toString());
        }
        return fileDescriptor;
    }


    private boolean excludeNetworks(Builder builder) {
        boolean contfailed = false;

        final List<Ipv4Utils.CidrBlock> excludedBlocks = new ArrayList<>();
        excludedBlocks.add(new Ipv4Utils.CidrBlock("127.0.0.0", 8));

        synchronized (vpnParamsCS) {
            for (String _cidr : EXCLUDED_NETWORKS_LIST) {
                if (!Ipv4Utils.isValidCidr(_cidr)) {
                    UrlReputationSdk.LogW(TAG, "Invalid CIDR <" + _cidr + ">");
                    continue;
                }
                UrlReputationSdk.LogD(TAG, "Exclude CIDR <" + _cidr + ">");
                excludedBlocks.add(new Ipv4Utils.CidrBlock(_cidr));
            }
        }

        // The walk depends on ascending order, because each gap runs from the end of one block to
        // the start of the next.
        Collections.sort(excludedBlocks);

        long previousAddress = Ipv4Utils.ipToLong("0.0.0.0");
        for (Ipv4Utils.CidrBlock excludedBlock : excludedBlocks) {
            // The upper end of the current gap.
            final long nextAddress = excludedBlock.getPreviousAddress();

            final List<Ipv4Utils.CidrBlock> cidrs = Ipv4Utils.summarizeRange(previousAddress, nextAddress);
            UrlReputationSdk.LogD(TAG, "Include: " + Ipv4Utils.longToIp(previousAddress) + "..." + Ipv4Utils.longToIp(nextAddress) + ", networks: " + cidrs.size());

            for (Ipv4Utils.CidrBlock c : cidrs) {
                try {
                    builder.addRoute(c.getAddressString(), c.prefixLength);
                    UrlReputationSdk.LogD(TAG, " addRoute " + Ipv4Utils.longToIp(c.getNetworkAddress()) + "-" + Ipv4Utils.longToIp(c.getBroadcastAddress()));
                } catch (Throwable t) {
                    UrlReputationSdk.LogE(TAG, t.toString() + "\n" + Log.getStackTraceString(t));
                    contfailed = true;
                }
            }

            // The next gap starts just past this block.
            previousAddress = excludedBlock.getNextAddress();
        }

        // Routes the final gap, from past the last block to the top of the address space.
        final long nextAddress = Ipv4Utils.ipToLong("255.255.255.255");
        final List<Ipv4Utils.CidrBlock> cidrs = Ipv4Utils.summarizeRange(previousAddress, nextAddress);
        UrlReputationSdk.LogD(TAG, "Include: " + Ipv4Utils.longToIp(previousAddress) + "..." + Ipv4Utils.longToIp(nextAddress) + ", networks: " + cidrs.size());

        for (Ipv4Utils.CidrBlock c : cidrs) {
            try {
                builder.addRoute(c.getAddressString(), c.prefixLength);
                UrlReputationSdk.LogD(TAG, " addRoute " + Ipv4Utils.longToIp(c.getNetworkAddress()) + "-" + Ipv4Utils.longToIp(c.getBroadcastAddress()));
            } catch (Throwable t) {
                UrlReputationSdk.LogE(TAG, t.toString() + "\n" + Log.getStackTraceString(t));
                contfailed = true;
            }
        }

        return contfailed;
    }

    /**
     * Add workarounds to the VPN builder object.
     *
     * @param builder Builder object of the VPN interface service
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void doDlWorkaround(Builder builder) {

        // The platform does not allow allowed and disallowed applications on the same builder, so
        // only one branch runs. Without subnets, packages are excluded from the interface; with
        // subnets, the allow list below is used instead.
        ExceptionList policy = responderPolicy.getWorkaroundPolicy();
        if (policy == null || !policy.hasSubnets()) {
            try {
                // This app's own package stays off the interface. Each call has its own try,
                // because an uninstalled package throws NameNotFoundException, which would
                // otherwise abort the remaining packages.
                builder.addDisallowedApplication(myAppPackageName);
            } catch (Exception exc) {
                UrlReputationSdk.LogW(TAG, "doDlWorkaround: addDisallowedApplication " + exc.toString());
            }

            for (String app : SYSTEM_WORKAROUND_APP_WHITELIST) {
                try {
                    builder.addDisallowedApplication(app);
                    UrlReputationSdk.LogD(TAG, "doDlWorkaround: SYSTEM_WORKAROUND_APP_WHITELIST <" + app + ">");
                } catch (Exception exc) {
                    UrlReputationSdk.LogW(TAG, "doDlWorkaround: SYSTEM_WORKAROUND_APP_WHITELIST <" + app + "> " + exc.toString());
                }
            }

            synchronized (vpnParamsCS) {
                for (String app : WORKAROUND_APP_WHITELIST) {
                    try {
                        builder.addDisallowedApplication(app);
                        UrlReputationSdk.LogD(TAG, "doDlWorkaround: WORKAROUND_APP_WHITELIST <" + app + ">");
                    } catch (Exception exc) {
                        UrlReputationSdk.LogW(TAG, "doDlWorkaround: WORKAROUND_APP_WHITELIST <" + app + "> " + exc.toString());
                    }
                }
            }

            // Apps named by the policy are excluded last; a null or empty set adds nothing.
            if (policy != null) {
                Set<String> disallowedApps = policy.getApps();
                if (disallowedApps != null && !disallowedApps.isEmpty()) {
                    for (String disallowedApp : disallowedApps) {
                        try {
                            builder.addDisallowedApplication(disallowedApp);
                        } catch (Exception exc) {
                            UrlReputationSdk.LogW(TAG, "doDlWorkaround: disallowedApps " + exc.toString());
                        }
                    }
                }
            }
        } else {
            // Only the listed applications go through the VPN
            for (String app : policy.getSubnets()) {
                try {
                    // Each entry of getSubnets is passed as a package name. A missing package is
                    // logged, and the remaining entries are still allowed.
                    builder.addAllowedApplication(app);
                } catch (PackageManager.NameNotFoundException e) {
                    UrlReputationSdk.LogW(TAG, "doDlWorkaround: allowedApps " + e.toString());
                }

            }

        }
    }

    /**
     * Call the native DnsResponder init function to start
     * the TUN interface in native layer
     *
     * @param action TUN file descriptors, or null to use the established descriptor
     * @param dns    DnsServer IP as String
     * @return true if the responder was initialized
     */
    private boolean startResolver(int[] action, String dns) {
        // A local flag. It does not touch the field of the same name, which start sets from this
        // method's result.
        boolean started;
        // With explicit descriptors, the supplied server is used, falling back to DUMMY_DNS.
        // Otherwise fileDescriptor must be non-null, which start and restart check before calling.
        if (action != null) {
            started = dnsResponder.init(action, resolver, this, this,
                    dns == null ? DUMMY_DNS : dns, DomainActionResolver.getBlockedIp());
        } else {
            started = dnsResponder.init(fileDescriptor.getFd(), resolver, this, this,
                    DUMMY_DNS, DomainActionResolver.getBlockedIp());
        }

        if (started) {
            // The TTL is reapplied after every successful init, since each start re-initializes
            // the responder. A negative value leaves the responder's own setting alone.
            int ttl = responderPolicy.getAllowedTtl();
            if (ttl >= 0)
                dnsResponder.setAllowedTtl(ttl);
        }

        return started;
    }

    /**
     * Stop DNS responder and close the TUN descriptor
     *
     * @return true if successful
     */
    private boolean doStop() {
        Log.v(TAG, "doStop(): Called");
        // Stops the responder first and then closes the default-mode descriptor. A close failure
        // is ignored, and the responder's result is returned. A descriptor handed out by
        // restoreTun is not closed here.
        boolean ok = dnsResponder.stop();
        try {
            if (fileDescriptor != null)
                fileDescriptor.close();
        } catch (IOException | NullPointerException exc) {
            // Ignore
        }

        return ok;
    }

    /**
     * On first use, builds the shared VpnSdkManager in URLR mode with the SDK's ActionResolver. It
     * returns false if building throws, leaving vpn null for the callers to detect.
     */
    private static boolean ensureVPN(Context context) {
        if (vpn != null)
            return true;

        ActionResolver resolver = UrlReputationSdk.getActionResolver();
        try {
            VpnSdkManager.Builder builder =
                    new VpnSdkManager.Builder(context)
                            .setModes(EnumSet.of(VpnSdkManager.Mode.URLR))
                            .setActionResolver(resolver);

            synchronized (vpnLock) {
                vpn = builder.build();
            }
            return true;
        } catch (Throwable t) {
            UrlReputationSdk.LogE(TAG, "ensureVPN: " + t.toString());
            return false;
        }

    }

    /**
     * Handles every intent-driven command. The return value tells the platform whether to recreate
     * the service after it is killed: sticky while interception runs, and not sticky otherwise or
     * after DISCONNECT. A sticky recreation delivers a null intent, which only reports the current
     * state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            UrlReputationSdk.LogW(TAG, "onStartCommand: intent == null, started = " + started);
            return started ? Service.START_STICKY : Service.START_NOT_STICKY;
        }

        final Context context = getApplicationContext();
        final String intentAction = intent.getAction();
        UrlReputationSdk.LogV(TAG, "onStartCommand: " + intentAction + " <" + ConnectivityReceiver.describeBundle(intent.getExtras()) + ">");

        // An intent without an action changes nothing.
        if (TextUtils.isEmpty(intentAction)) {
            UrlReputationSdk.LogW(TAG, "onStartCommand: intentAction EMPTY");
            return started ? Service.START_STICKY : Service.START_NOT_STICKY;
        }

        if (ACTION_DISCONNECT.equals(intentAction)) {
            stop(context);
            return Service.START_NOT_STICKY;
        }

        // CONNECT repeats safely: when already started, it only re-announces success. The first
        // connect loads the libraries, builds the VPN manager, registers UIDs and starts. A
        // library failure is broadcast as ACTION_NATIVE_LOAD_FAILED, and a start failure as
        // ACTION_START false.
        if (ACTION_CONNECT.equals(intentAction)) {
            if (!started) {
                if (!loadNative()) {
                    UrlReputationSdk.getContext().sendBroadcast(new Intent("com.velrino.urlrsdk.ACTION_NATIVE_LOAD_FAILED"));
                    return Service.START_NOT_STICKY;
                }
                // The result is not checked; the MITM branches handle a null manager themselves.
                ensureVPN(context);
                init(UrlReputationSdk.getActionResolver());
                if (!start(context, null, null)) {
                    UrlReputationSdk.getContext().sendBroadcast(new Intent("com.velrino.urlrsdk.ACTION_START").putExtra("com.velrino.urlrsdk.ACTION_START", false));
                    return Service.START_NOT_STICKY;
                }
            }
            UrlReputationSdk.getContext().sendBroadcast(new Intent("com.velrino.urlrsdk.ACTION_START").putExtra("com.velrino.urlrsdk.ACTION_START", true));
            return Service.START_STICKY;
        }

        // The extra is required; without it the request is only logged.
        if (ACTION_ENABLE_SSL_INSPECTION.equals(intentAction)) {
            ensureVPN(context);

            if (intent.hasExtra(ACTION_ENABLE_SSL_INSPECTION)) {
                boolean on = intent.getBooleanExtra(ACTION_ENABLE_SSL_INSPECTION, false);
                dnsResponder.enableSSLInspection(on);
            } else {
                UrlReputationSdk.LogW(TAG, "onStartCommand: ACTION_ENABLESSL without parameter");
            }
            return started ? Service.START_STICKY : Service.START_NOT_STICKY;
        }

        // Setup runs off the calling thread, and the answer arrives as ACTION_SET_MITMM_RESULT
        // carrying the SetupResult name.
        if (ACTION_SET_MITM_MITIGATION.equals(intentAction)) {
            ensureVPN(context);
            final VpnSdkManager vpnSdk = vpn;
            if (vpnSdk == null)
                return Service.START_NOT_STICKY;
            final Context _context = context;
            final TrafficInterceptorManager _this = this;
            // Each MITM branch hands this service to the manager before working with it.
            vpnSdk.setTrafficIntMngr(_this);
            AppExecutors.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // If setup throws or returns null, the result broadcast carries INTERNAL_ERROR.
                    try {
                        SetupResult setupResult = vpnSdk.setupMitmMitigation(
                                (VpnGwConfiguration) intent.getParcelableExtra(EXTRA_CONFIGURATION),
                                (LoginLogDetails) intent.getParcelableExtra(EXTRA_LOGIN_LOG_DETAILS),
                                new EventBroadcaster(_context),
                                intent.getCharArrayExtra(EXTRA_SECRET));
                        Intent result = new Intent("com.velrino.urlrsdk.ACTION_SET_MITMM_RESULT");
                        result.putExtra(Intent.EXTRA_RETURN_RESULT, setupResult.toString());
                        _this.sendBroadcast(result);

                    } catch (Throwable t) {
                        UrlReputationSdk.LogE(TAG, "setupMitmMitigation: " + t.toString());
                        Intent result = new Intent("com.velrino.urlrsdk.ACTION_SET_MITMM_RESULT");
                        result.putExtra(Intent.EXTRA_RETURN_RESULT, SetupResult.INTERNAL_ERROR.toString());
                        _this.sendBroadcast(result);
                    }
                }
            });

            // Always not sticky, whatever the result.
            return Service.START_NOT_STICKY;
        }

        // Unlike SET, this branch and the two after it do not call ensureVPN, so they do nothing
        // until an earlier call has built the manager.
        if (ACTION_START_MITM_MITIGATION.equals(intentAction)) {
            final VpnSdkManager vpnSdk = vpn;
            if (vpnSdk == null)
                return Service.START_NOT_STICKY;
            final TrafficInterceptorManager _this = this;
            vpnSdk.setTrafficIntMngr(_this);
            AppExecutors.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Intent result = new Intent("com.velrino.urlrsdk.ACTION_MITMM_START_RESULT");
                    try {
                        UrlReputationSdk.LogD(TAG, "got ACTION_START_MITM_MITIGATION");
                        // The broadcast carries false when startMitmMitigation throws.
                        boolean success = vpnSdk.startMitmMitigation();
                        result.putExtra(Intent.EXTRA_RETURN_RESULT, success);
                    } catch (Throwable t) {
                        result.putExtra(Intent.EXTRA_RETURN_RESULT, false);
                    }

                    _this.sendBroadcast(result);
                }
            });
            return started ? Service.START_STICKY : Service.START_NOT_STICKY;
        }

        if (ACTION_STOP_MITM_MITIGATION.equals(intentAction)) {
            final VpnSdkManager vpnSdk = vpn;
            if (vpnSdk == null)
                return Service.START_NOT_STICKY;
            final TrafficInterceptorManager _this = this;
            vpnSdk.setTrafficIntMngr(_this);
            AppExecutors.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        UrlReputationSdk.LogD(TAG, "got ACTION_STOP_MITM_MITIGATION");
                        // Failures are swallowed, and no result is broadcast.
                        vpnSdk.stopMitmMitigation();
                    } catch (Throwable t) {
                    }
                }
            });
            return started ? Service.START_STICKY : Service.START_NOT_STICKY;
        }

        if (ACTION_STATUS_MITM_MITIGATION.equals(intentAction)) {
            final VpnSdkManager vpnSdk = vpn;
            if (vpnSdk == null)
                return Service.START_NOT_STICKY;
            final TrafficInterceptorManager _this = this;
            vpnSdk.setTrafficIntMngr(_this);
            AppExecutors.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Intent result = new Intent("com.velrino.urlrsdk.ACTION_MITMM_STATUS_RESULT");
                    try {
                        UrlReputationSdk.LogD(TAG, "got ACTION_STATUS_MITM_MITIGATION");

                        // Reports the status name, or ERROR if the call throws.
                        result.putExtra(Intent.EXTRA_RETURN_RESULT, vpnSdk.getMitmMitigationStatus().toString());
                    } catch (Throwable t) {
                        result.putExtra(Intent.EXTRA_RETURN_RESULT, "ERROR");
                    }

                    _this.sendBroadcast(result);
                }
            });
            return started ? Service.START_STICKY : Service.START_NOT_STICKY;
        }

        // Unknown actions are logged and otherwise ignored.
        UrlReputationSdk.LogW(TAG, "onStartCommand: UNHANDLED " + intentAction);
        return started ? Service.START_STICKY : Service.START_NOT_STICKY;
    }

    /**
     * Load the native libraries <code>urlr-lib</code> and <code>nemo</code>
     *
     * @return true if binaries successfully loaded else false
     */
    public static boolean loadNative() {
        // Loads urlr-lib and then nemo. The flag is set only after both succeed, so any failure
        // leaves it false and the next call tries again.
        try {
            if (sNativeLoaded)
                return true;
            System.loadLibrary("urlr-lib");
            System.loadLibrary("nemo");
            sNativeLoaded = true;
        } catch (Throwable t) {
            UrlReputationSdk.LogE(TAG, "loadNative:" + t);
        }
        return sNativeLoaded;
    }

    /**
     * Returns each int as its decimal string, in array order.
     */
    public static List<String> toList(int[] array) {
        List<String> list = new ArrayList<>(array.length);
        for (int e : array)
            list.add(Integer.toString(e));
        return list;
    }

    /**
     * The reverse of toList(int[]); for example, ["3", "17"] becomes {3, 17}. A non-numeric entry
     * throws NumberFormatException.
     */
    public static int[] toIntArray(Collection<String> strs) {
        int[] arr = new int[strs.size()];
        int i = 0;
        for (String s : strs)
            arr[i++] = Integer.parseInt(s);
        return arr;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the array, so add or remove on the result
     * throws.
     */
    public static List<String> toList(String[] array) {
        return Arrays.asList(array);
    }

    public static String[] toStringArray(Collection<String> strs) {
        return strs.toArray(new String[0]);
    }

    /**
     * Tests membership both ways, so sets with the same elements are equal whatever their
     * implementation. setExcluded uses it to skip rewriting a list that has not changed.
     */
    private static boolean isTwoSetsEqual(Set<?> one, Set<?> two) {
        return one.containsAll(two) && two.containsAll(one);
    }

    /**
     * Every bind receives the control binder below, whatever the intent's action.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static Intent getServiceIntent(Context context) {
        return new Intent(context, TrafficInterceptorManager.class);
    }

    /**
     * Returns true once bindService was called without throwing; the boolean that bindService
     * returns is ignored.
     */
    private static boolean performBindService(Context context, ServiceConnection connection) {
        try {
            context.bindService(getServiceIntent(context), connection, Context.BIND_AUTO_CREATE);
            return true;
        } catch (Throwable t) {
            UrlReputationSdk.LogE(TAG, "performBindService: " + t.toString());
            return false;
        }
    }

    /**
     * Binding happens on a background thread and this method always returns true, so callers learn
     * the outcome only through the ServiceConnection.
     */
    public static boolean bindService(final Context context, final ServiceConnection connection) {
        AppExecutors.runInBackground(new Runnable() {
            @Override
            public void run() {
                performBindService(context, connection);
            }
        });
        return true;
    }

    /**
     * Sends CONNECT. It returns true when the platform returned a component name, and false when
     * that is null or the call throws.
     */
    public static boolean startService(Context context) {
        boolean started = false;
        try {
            started = context.startService(getServiceIntent(context).setAction(ACTION_CONNECT)) != null;
        } catch (Throwable t) {
        }
        return started;
    }

    /**
     * DISCONNECT also goes through startService, which creates the service if it is not running,
     * just to stop it.
     */
    public static boolean stopService(Context context) {
        boolean stopped = false;
        try {
            stopped = context.startService(getServiceIntent(context).setAction(ACTION_DISCONNECT)) != null;
        } catch (Throwable t) {
        }
        return stopped;
    }

    /**
     * Fire and forget: errors are dropped, and no result is reported.
     */
    public static void enableSSLInspection(Context context, boolean enabled) {
        try {
            Intent intent = getServiceIntent(context);
            intent.setAction(ACTION_ENABLE_SSL_INSPECTION);
            intent.putExtra(ACTION_ENABLE_SSL_INSPECTION, enabled);
            context.startService(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The secret travels as a char array extra. The result comes back as ACTION_SET_MITMM_RESULT,
     * not from this method.
     */
    public static void setMitmMitigation(Context context, VpnGwConfiguration configuration, LoginLogDetails loginLogDetails, char[] secret) {
        try {
            Intent intent = getServiceIntent(context);
            intent.setAction(ACTION_SET_MITM_MITIGATION);
            intent.putExtra(EXTRA_CONFIGURATION, configuration);
            intent.putExtra(EXTRA_LOGIN_LOG_DETAILS, loginLogDetails);
            intent.putExtra(EXTRA_SECRET, secret);
            context.startService(intent);
        } catch (Throwable ignored) {
        }
    }

    public static void startMitmMitigation(Context context) {
        try {
            Intent intent = getServiceIntent(context);
            intent.setAction(ACTION_START_MITM_MITIGATION);
            context.startService(intent);
        } catch (Throwable ignored) {
        }
    }

    public static void stopMitmMitigation(Context context) {
        try {
            Intent intent = getServiceIntent(context);
            intent.setAction(ACTION_STOP_MITM_MITIGATION);
            context.startService(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The status arrives asynchronously as ACTION_MITMM_STATUS_RESULT; this method returns
     * nothing.
     */
    public static void getMitmMitigationStatus(Context context) {
        try {
            Intent intent = getServiceIntent(context);
            intent.setAction(ACTION_STATUS_MITM_MITIGATION);
            context.startService(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Remote control interface. Most calls forward to static policy, statistics and certificate
     * stores, while a few use this instance's responder or policy.
     */
    private final ITrafficInterceptorManager.Stub mBinder =
            new ITrafficInterceptorManager.Stub() {

                @Override
                public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    // This code is intercepted before the generated stub sees it, so a binder
                    // holder can trigger the same shutdown as a platform revoke.
                    if (code == 0xFFFFFF) {
                        onRevoke();
                        return true;
                    }

                    return super.onTransact(code, data, reply, flags);
                }

                // The history and cache calls pass the caller's reference unchanged to the stores.
                @Override
                public long getInspectionsCountAfter(long guid) {
                    return UrlrInspections.urlrInspectionCount(guid);
                }

                @Override
                public void clearInspectionsBefore(long guid) {
                    UrlrInspections.cleanInspections(guid);
                }

                @Override
                public long getActionHistoryCountAfter(long guid) {
                    return UrlrStatistics.countBlocks(guid);
                }

                @Override
                public void clearActionHistoryBefore(long guid) {
                    UrlrStatistics.clearBlocks(guid);
                }

                @Override
                public void clearReputationCacheBefore(long ref) {
                    URLFInfo.cleanUrlr(ref);
                }

                @Override
                public String getActionHistoryAfter(long guid) {
                    return UrlrStatistics.getUrlrBlocks(guid);
                }

                @Override
                public String getActionHistoryByID(long guid) {
                    return UrlrStatistics.getUrlrBlockByID(guid);
                }

                @Override
                public void cleanCertificatesCache() {
                    DnsResponder.cleanCertificatesCache();
                }

                @Override
                public void setCertificateCommonName(String domainName) {
                    UrlReputationSdk.setCertificateCommonName(domainName);
                }

                @Override
                public String getRootCA(String domainName) {
                    return DnsResponder.getRootCA(domainName);
                }

                @Override
                public void setBlockedDomains(List<String> names) {
                    // The strings are converted to ints, so each must be a decimal number, and are
                    // passed to setSSLInspectionApplications.
                    DnsResponder.setSSLInspectionApplications(TrafficInterceptorManager.toIntArray(names));
                }

                @Override
                public void setCustomerID(String domainName) {
                    // The ID is given to both the responder and the reputation SDK.
                    DnsResponder.setCustomerID(domainName);
                    UrlReputationSdk.setCustomerID(domainName);
                }

                @Override
                public void setCountryInfo(String domain, String rootCA) {
                    DnsResponder.setCountryInfo(domain, rootCA);
                }

                @Override
                public void setEnabled(boolean enable) {
                    // Ensures the VPN manager exists before toggling inspection, as the intent
                    // branch does.
                    ensureVPN(UrlReputationSdk.getContext());
                    dnsResponder.enableSSLInspection(enable);
                }

                @Override
                public void setFileLoggerEnable(boolean verbose) {
                    LogController.setFileLoggerEnable(verbose);
                }

                @Override
                public void setPolicy(List<String> urlf_categories, List<String> urlf_whitelist, List<String> urlf_blacklist, List<String> urlf_http_ports, List<String> urlf_https_ports, List<String> urlf_interface_networks, long cacheWindow, boolean zpEnabled, boolean urlf_rep_block_download, List<String> urlf_blocked_app_categories, List<String> urlf_types) {
                    // Category, port, app-category and type lists must contain decimal strings,
                    // because toIntArray parses them.
                    Policy.setPolicy(
                            TrafficInterceptorManager.toIntArray(urlf_categories),
                            TrafficInterceptorManager.toStringArray(urlf_whitelist),
                            TrafficInterceptorManager.toStringArray(urlf_blacklist),
                            TrafficInterceptorManager.toIntArray(urlf_http_ports),
                            TrafficInterceptorManager.toStringArray(urlf_https_ports),
                            TrafficInterceptorManager.toStringArray(urlf_interface_networks),
                            cacheWindow,
                            zpEnabled,
                            urlf_rep_block_download,
                            TrafficInterceptorManager.toIntArray(urlf_blocked_app_categories),
                            TrafficInterceptorManager.toIntArray(urlf_types));
                    UrlReputationSdk.setReputationCacheMaxAge(cacheWindow);
                    // The engine is started or stopped on a background thread after the policy is
                    // set. zpEnabled can be captured here only because the parameter is never
                    // reassigned.
                    AppExecutors.submitBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (zpEnabled) {
                                UrlReputationSdk.LogV(TAG, "ZeroPhishingManager.start: " + ZeroPhishingManager.startNodejs());
                            } else {
                                UrlReputationSdk.LogV(TAG, "ZeroPhishingManager.stop");
                                ZeroPhishingManager.stopNodejs();
                            }
                        }
                    });
                }

                @Override
                public void setAppDownloadPolicy(int mode, List<String> allowedList, List<String> blockedList) {
                    Policy.setAppDownloadPolicy(mode, TrafficInterceptorManager.toStringArray(allowedList),
                            TrafficInterceptorManager.toStringArray(blockedList));
                }

                @Override
                public void setSslPolicy(boolean isSSL_interception_on,
                                        boolean is_free_certs_on,
                                        boolean is_device_certs_on,
                                        boolean is_allow_untrusted_on,
                                        boolean is_tls13_suppressed,
                                        List<String> ssl_blocked_app_categories,
                                        List<String> ssl_blocked_apps,
                                        List<String> ssl_bypass_apps,
                                        List<String> ssl_bypass_app_categories,
                                        List<String> ssl_blocked_categories,
                                        List<String> ssl_interface_networks,
                                        List<String> ssl_only_responses_networks,
                                        String merged_ca,
                                        String supply_ca,
                                        boolean checkpointOnlyMode) {

                    // The certificate source is chosen before the policy is applied: the SDK's
                    // device certificates when the last flag is set, otherwise certificates from
                    // the app's assets. Both use the SDK data path.
                    if (checkpointOnlyMode) {
                        DnsResponder.setDeviceCertificatesArray(UrlReputationSdk.getDeviceCertificates(), UrlReputationSdk.getDataPath());
                    } else {
                        DnsResponder.setDeviceCertificatesFromAssets(UrlReputationSdk.getContext().getAssets(), UrlReputationSdk.getDataPath());
                    }

                    Policy.setSSLPolicy(isSSL_interception_on,
                            is_free_certs_on,
                            is_device_certs_on,
                            is_allow_untrusted_on,
                            is_tls13_suppressed,
                            TrafficInterceptorManager.toIntArray(ssl_blocked_app_categories),
                            TrafficInterceptorManager.toStringArray(ssl_blocked_apps),
                            TrafficInterceptorManager.toStringArray(ssl_bypass_apps),
                            TrafficInterceptorManager.toIntArray(ssl_bypass_app_categories),
                            TrafficInterceptorManager.toIntArray(ssl_blocked_categories),
                            TrafficInterceptorManager.toStringArray(ssl_interface_networks),
                            TrafficInterceptorManager.toStringArray(ssl_only_responses_networks),
                            merged_ca,
                            supply_ca);
                }

                @Override
                public void setAllowedResponseTtl(int ttl) {
                    // Kept in the responder policy, which startResolver applies on each start
                    responderPolicy.setAllowedTtl(ttl);
                    // Applied at once only while running; otherwise the stored value waits for the
                    // next start.
                    if (started) {
                        dnsResponder.setAllowedTtl(responderPolicy.getAllowedTtl());
                    }
                }

                @Override
                public void setStuckDetection(boolean on, int interval, int numFailed, int timeToWait) {
                    // Ignored when not started, and not stored, so it must be sent again after
                    // each start. timeToWait goes first in the responder call.
                    if (started) {
                        dnsResponder.setStuckDetectionParams(timeToWait, interval, numFailed, on);
                    }
                }

                @Override
                public void setProductKey(String domainName) {
                    // The argument is stored as the reputation key.
                    URLFInfo.setReputationKey(domainName);
                }

                @Override
                public void setSuppressionTime(long ref) {
                    UrlrStatistics.setQuietPeriod(ref);
                }

                @Override
                public boolean isNativeLoaded() {
                    return sNativeLoaded;
                }

                @Override
                public void setExcluded(List<String> urlX_whitelist_apps, List<String> urlX_whitelist_networks) {
                    // Running state is captured on entry, so the restart decision reflects whether
                    // interception was running before the call.
                    boolean running = started;
                    // Reloading first means the comparison is made against the persisted lists.
                    TrafficInterceptorManager.loadVPNConfig();

                    final Set<String> wl_apps = new HashSet<>();
                    if (urlX_whitelist_apps != null && !urlX_whitelist_apps.isEmpty()) {
                        wl_apps.addAll(urlX_whitelist_apps);
                        UrlReputationSdk.LogD(TAG, "setExcluded: apps " + urlX_whitelist_apps.size());
                    }
                    final Set<String> wl_nets = new HashSet<>();
                    if (urlX_whitelist_networks != null && !urlX_whitelist_networks.isEmpty()) {
                        wl_nets.addAll(urlX_whitelist_networks);
                        UrlReputationSdk.LogD(TAG, "setExcluded: networks " + urlX_whitelist_networks.size());
                    }
                    boolean changed = false;
                    synchronized (vpnParamsCS) {
                        // A null or empty argument leaves its list untouched, so this call cannot
                        // clear a list, and identical content does not count as a change.
                        if (!wl_apps.isEmpty() && !isTwoSetsEqual(wl_apps, WORKAROUND_APP_WHITELIST)) {
                            changed = true;
                            WORKAROUND_APP_WHITELIST.clear();
                            WORKAROUND_APP_WHITELIST.addAll(wl_apps);
                            UrlReputationSdk.LogD(TAG, "setExcluded: WORKAROUND_APP_WHITELIST changed");
                        }

                        if (!wl_nets.isEmpty() && !isTwoSetsEqual(wl_nets, EXCLUDED_NETWORKS_LIST)) {
                            changed = true;
                            EXCLUDED_NETWORKS_LIST.clear();
                            EXCLUDED_NETWORKS_LIST.addAll(wl_nets);
                            UrlReputationSdk.LogD(TAG, "setExcluded: EXCLUDED_NETWORKS_LIST changed");
                        }
                    }

                    if (!changed)
                        return;
                    // Saved before restarting, so the CONNECT path, which reloads the lists in
                    // init, builds from the new values.
                    TrafficInterceptorManager.saveVPNConfig();

                    if (!running)
                        return;
                    // Routes and disallowed apps are fixed when the interface is built, so a
                    // running interceptor is stopped and CONNECT is sent again.
                    performStop(UrlReputationSdk.getContext());
                    startService(UrlReputationSdk.getContext());
                }

                @Override
                public void setDownloadMaxRisk(int level) {
                    Policy.setDownloadMaxRisk(level);
                }

            };
}
