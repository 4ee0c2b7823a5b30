/*
 * Front end of a URL reputation and traffic filtering engine that runs in two processes of the
 * same Android app. In the app process, calls are kept in static fields and forwarded over a bound
 * ITrafficInterceptorManager service. In the process whose name ends with PROCESS_NAME, the same
 * calls reach DnsResponder, URLFInfo and LogController directly, and the serviceProcess flag picks
 * the path. A client init records the handler, starts the bind and registers a receiver. Once the
 * service connects, setBinder replays the stored policy, IDs, certificate name and suppression
 * time, and service events come back as broadcasts that ServiceToClientEvents turns into UI-thread
 * callbacks.
 */
package com.velrino.urlrsdk;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.security.KeyChain;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.velrino.resources.R;
import com.velrino.urlrsdk.manager.URLFInfo;
import com.velrino.urlrsdk.model.ActionResolver;
import com.velrino.urlrsdk.model.ConnectionState;
import com.velrino.urlrsdk.model.Policy;
import com.velrino.urlrsdk.model.PolicyParser;
import com.velrino.urlrsdk.model.ProtectionStatus;
import com.velrino.urlrsdk.model.UrlrInspections;
import com.velrino.urlrsdk.model.UrlrStatistics;
import com.velrino.urlrsdk.utils.EncryptedPreferences;
import com.velrino.urlrsdk.utils.EnterpriseVPNDisconnectWatcher;
import com.velrino.urlrsdk.utils.FileLogger;
import com.velrino.urlrsdk.utils.NetworkUtils;
import com.velrino.urlrsdk.utils.ServerLogger;
import com.velrino.vpnsdk.core.NemoFacade;
import com.velrino.vpnsdk.dns.ConnectivityReceiver;
import com.velrino.vpnsdk.dns.DnsResponder;
import com.velrino.vpnsdk.dns.ITrafficInterceptorManager;
import com.velrino.vpnsdk.dns.TrafficInterceptorManager;
import com.velrino.vpnsdk.interfaces.LogListener;
import com.velrino.vpnsdk.interfaces.VpnStateListener;
import com.velrino.vpnsdk.log.LogController;
import com.velrino.vpnsdk.model.LoginLogDetails;
import com.velrino.vpnsdk.model.SetupResult;
import com.velrino.vpnsdk.model.VpnGwConfiguration;
import com.velrino.vpnsdk.service.NotificationListener;
import com.velrino.vpnsdk.utils.AppExecutors;
import com.velrino.vpnsdk.utils.ProcessCleaner;
import com.velrino.vpnsdk.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@Keep
public class UrlReputationSdk {
    /**
     * Suffix of the service process name, e.g. "com.example.app:externalONPProcess". A
     * getProcessName result ending with it marks the process where the native engine is loaded.
     */
    private final static String PROCESS_NAME = ":externalONPProcess";

    /**
     * Intent actions broadcast from the service process and matched in ServiceToClientEvents.
     * ACTION_BLOCK_EVENT_DOMAIN and ACTION_BLOCK_EVENT_ID are not actions: they are the extra keys
     * that carry the blocked domain and its history ID alongside ACTION_BLOCK_EVENT.
     */
    public final static String ACTION_BLOCK_EVENT = "com.velrino.urlrsdk.ACTION_BLOCK_EVENT";
    public final static String ACTION_BLOCK_EVENT_DOMAIN = "com.velrino.urlrsdk.ACTION_BLOCK_EVENT_DOMAIN";
    public final static String ACTION_BLOCK_EVENT_ID = "com.velrino.urlrsdk.ACTION_BLOCK_EVENT_ID";
    public final static String ACTION_LOOPBACK_EVENT = "com.velrino.urlrsdk.ACTION_LOOPBACK_EVENT";
    public final static String ACTION_REVOKED = "com.velrino.urlrsdk.ACTION_REVOKED";
    public final static String ACTION_ENTERPRISE_VPN_DISCONNECTED = "com.velrino.urlrsdk.ACTION_ENTERPRISE_VPN_DISCONNECTED";
    public final static String ACTION_TRUST_FAILED = "com.velrino.urlrsdk.ACTION_TRUST_FAILED";
    public final static String ACTION_NATIVE_LOAD_FAILED = "com.velrino.urlrsdk.ACTION_NATIVE_LOAD_FAILED";
    /**
     * ACTION_START serves both as the action and as the key of its boolean extra, which onReceive
     * reads with false as the default.
     */
    public final static String ACTION_START = "com.velrino.urlrsdk.ACTION_START";
    public final static String ACTION_ZP_CREATE = "com.velrino.urlrsdk.ACTION_ZP_CREATE";
    public final static String ACTION_ZP_CREATE_TITLE = "com.velrino.urlrsdk.ACTION_ZP_CREATE_TITLE";
    public final static String ACTION_ZP_CREATE_MESSAGE = "com.velrino.urlrsdk.ACTION_ZP_CREATE_MESSAGE";
    public final static String ACTION_ZP_CREATE_ID = "com.velrino.urlrsdk.ACTION_ZP_CREATE_ID";
    public final static String ACTION_ZP_CLEAR = "com.velrino.urlrsdk.ACTION_ZP_CLEAR";
    public final static String ACTION_SET_MITMM_RESULT = "com.velrino.urlrsdk.ACTION_SET_MITMM_RESULT";
    public final static String ACTION_MITMM_START_RESULT = "com.velrino.urlrsdk.ACTION_MITMM_START_RESULT";
    public final static String ACTION_MITMM_STATUS_RESULT = "com.velrino.urlrsdk.ACTION_MITMM_STATUS_RESULT";
    public final static String ACTION_DISCONNECTED = "com.velrino.urlrsdk.ACTION_DISCONNECTED";

    // Context.RECEIVER_NOT_EXPORTED, available from API level 33
    private final static int RECEIVER_NOT_EXPORTED_FLAG = 0x4;
    private final static int RECEIVER_NOT_EXPORTED_MIN_SDK = 33;

    /**
     * PEM markers written by getDeviceCertificates and stripped by parseCertificate. The begin
     * marker carries its own newline, so the Base64 body starts on the next line.
     */
    private final static String X509_PEM_BEGIN = "-----BEGIN CERTIFICATE-----\n";
    private final static String X509_PEM_END = "-----END CERTIFICATE-----";

    /**
     * Keys in EncryptedPreferences. The first says whether enterprise VPN detection runs after a
     * revoke, with true as the default when unset. The second holds the saved list of package
     * names that count as enterprise VPN apps.
     */
    private final static String ENTERPRISE_VPN_APPS_ENABLED_KEY = "ENTERPRISE_VPN_APPS_ENABLED_KEY";
    private final static String ENTERPRISE_VPN_APPS_KEY = "ENTERPRISE_VPN_APPS_KEY";

    /**
     * Fallback package list used by getEnterpriseVPNApps when no list has been saved. The array
     * object is also the monitor that serializes reads and writes of the saved list.
     */
    private final static String[] defaultEnterpriseVPNApps = {
            "com.cisco.anyconnect.vpn.android.avf",
            "com.blackberry.enterprise.bscp",
            "com.velrino.VPN",
            "com.airwatch.tunnel",
            "com.mobileiron.tunnel.android.release",
            "com.fiberlink.maas360.android.maas360vpn",
            "com.f5.edge.client_ics",
            "net.pulsesecure.pulsesecure",
            "com.paloaltonetworks.globalprotect",
            "com.fortinet.forticlient",
            "org.strongswan.android",
            "net.openvpn.openvpn",
            "com.ipsec.vpnclient"
    };
    /**
     * Registered for connectivity broadcasts when inspection stops because of an enterprise VPN,
     * and unregistered at the top of start(). It is held statically so that both places use the
     * same receiver instance.
     */
    private final static EnterpriseVPNDisconnectWatcher enterpriseVPNDisconnectWatcher = new EnterpriseVPNDisconnectWatcher();

    private final static String TAG = "UrlReputationSdk";
    /**
     * Defaults for the stuck detection settings. setCustomMetricsJSONString resets the three
     * working values below to these on every call, before reading any overrides.
     */
    private final static int default_time_to_wait_for_response = 8;
    private final static int default_interval = 120;
    private final static int default_num_of_failed_requests = 10;

    private static boolean stuck_detection_on;
    private static int time_to_wait_for_response = default_time_to_wait_for_response;
    private static int interval = default_interval;
    private static int num_of_failed_requests = default_num_of_failed_requests;

    /**
     * bindTime is the wall-clock time of the latest onServiceConnected and drives the crash-loop
     * check in reconnect. bindStarted is true from the moment ensureBinder schedules a bind until
     * the connection arrives or bindService refuses, so concurrent callers start only one bind.
     */
    private static long bindTime;
    private static volatile boolean bindStarted;
    /**
     * Binder to the service process, null before the first connection and after a disconnect.
     * Callers use it inside try blocks that swallow Throwable, so a call made while it is null is
     * silently dropped.
     */
    private static ITrafficInterceptorManager mIRemoteService;
    /**
     * Keeps only the latest device configuration that arrived before the bind; setBinder applies
     * it and then clears it.
     */
    private static String deviceConfigutationJson = null; // Device configuration JSON, set before bind done
    /**
     * Value in milliseconds, default 60000. The client init replaces it from minutes (5 minutes
     * gives 300000), and setBinder sends it to the service.
     */
    private static volatile long suppressionTime = TimeUnit.MINUTES.toMillis(1);
    private static String certificateCommonName = "";
    private static String reputationKey = null; // customer reputation key
    private static String customerID = null; // customer ID
    private static Policy policy = null; // Resolved policy
    private static LogListener externalLogger;

    /**
     * False in the app process. Only the service-process init sets it to true, after the native
     * library has loaded.
     */
    private static boolean serviceProcess = false;
    /**
     * Created only by the service-process init, so getActionResolver returns null in the app
     * process.
     */
    private static DomainActionResolver actionResolver = null;
    /**
     * The status is replaced with a new object rather than changed, so getStatus can read the
     * volatile field without a lock. Every writer except the service-process init also holds
     * currentStatusCS.
     */
    private static volatile ProtectionStatus currentStatus = new ProtectionStatus(ProtectionStatus.FilterState.Not_Initialized);
    private static final Object currentStatusCS = new Object();
    /**
     * Main-looper handler for delayed work: the one-second revoke check, the 500 ms rebind and the
     * 500 ms start after a rebind.
     */
    private static final Handler UIHandler = new Handler(Looper.getMainLooper());

    /**
     * Host callbacks, set by the client init and read under the class lock by each UI-thread
     * dispatch. A null handler makes the dispatched call throw, and the surrounding catch swallows
     * it.
     */
    private static volatile IUrlReputationSdkEvents clientHandler;
    private static void setClientHandler(IUrlReputationSdkEvents h) {synchronized (UrlReputationSdk.class) { clientHandler = h; }}
    private static IUrlReputationSdkEvents getClientHandler() { synchronized (UrlReputationSdk.class) { return clientHandler; }}

    /**
     * Listener for mitm mitigation results. setupMitmMitigation installs it, and the start, stop
     * and status requests refuse to run while it is null.
     */
    private static VpnStateListener mitmEventListener;
    private static void setMitmEventListener(VpnStateListener h) {synchronized (UrlReputationSdk.class) { mitmEventListener = h; }}
    private static VpnStateListener getMitmEventListener() { synchronized (UrlReputationSdk.class) { return mitmEventListener; }}

    /**
     * Reads the first line of /proc/<pid>/cmdline, whose arguments are separated by NUL
     * characters. NULs become spaces and the ends are trimmed, so
     * "com.example.app:externalONPProcess\0" gives "com.example.app:externalONPProcess". An
     * IOException gives "", which no process-name check matches.
     */
    public static String getProcessName() {
        File cmdFile = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
        try {
            return new BufferedReader(new FileReader(cmdFile)).readLine().replace('\0', ' ').trim();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Checks the live process name rather than the serviceProcess flag, so it gives the right
     * answer even before init.
     */
    public static boolean isServiceProcess() {
        return getProcessName().endsWith(PROCESS_NAME);
    }

    public static String getCustomerID() {
        synchronized (UrlReputationSdk.class) {
            return customerID;
        }
    }

    /**
     * Stores the ID under the class lock and re-evaluates readiness only while the status is
     * Not_Ready, so Ready or Filtering is left alone. The ID then goes to the native engine or the
     * bound service. dumpStatus runs after the lock is released.
     */
    public static void setCustomerID(String customerID) {
        synchronized (UrlReputationSdk.class) {
            UrlReputationSdk.customerID = customerID;
            if (currentStatus.getState() == ProtectionStatus.FilterState.Not_Ready) updateReadyStatus(false);
            setNativeCustomerID();
        }
        dumpStatus("setCustomerID");
    }

    /**
     * Its callers hold the class lock while it reads customerID. In the app process a missing
     * binder makes ensureBinder start one and this remote call is dropped; setBinder sends the ID
     * again once connected if it is non-empty.
     */
    private static void setNativeCustomerID() {
        if (serviceProcess) {
            DnsResponder.setCustomerID(customerID);
        } else {
            ensureBinder(false);
            try {
                mIRemoteService.setCustomerID(customerID);
            } catch (Throwable t) {}
        }
    }

    /**
     * In the service process, setting the name re-fetches the root CA and updates SSL inspection
     * immediately. In the app process the name goes to the service, and setBinder sends it again
     * after each reconnect.
     */
    public static void setCertificateCommonName(String cn) {
        synchronized (UrlReputationSdk.class) {
            certificateCommonName = cn;
            setServiceCertificateCommonName();
        }
    }

    private static void setServiceCertificateCommonName() {
        if (serviceProcess) {
            getRootCAAndUpdateInstalledStatus();
        } else {
            ensureBinder(false);
            try {
                mIRemoteService.setCertificateCommonName(certificateCommonName);
            } catch (Throwable t) {}
        }
    }

    public static String getProductKey() {
        synchronized (UrlReputationSdk.class) {
            return reputationKey;
        }
    }

    /**
     * Follows the same steps as setCustomerID: store the key, re-check readiness while Not_Ready,
     * forward it, then log the resulting status.
     */
    public static void setProductKey(String key) {
        synchronized (UrlReputationSdk.class) {
            reputationKey = key;
            if (currentStatus.getState() == ProtectionStatus.FilterState.Not_Ready) updateReadyStatus(false);
            setNativeProductKey();
        }
        dumpStatus("setProductKey");
    }

    private static void setNativeProductKey() {
        if (serviceProcess) {
            URLFInfo.setReputationKey(reputationKey);
        } else {
            ensureBinder(false);
            try {
                mIRemoteService.setProductKey(reputationKey);
            } catch (Throwable t) {}
        }
    }

    /**
     * The country data is not stored locally, so unlike the ID and key setBinder does not replay
     * it. A call made in the app process while unbound is lost.
     */
    public static void setCountryInfo(String isoCode, String mccList) {
        if (serviceProcess) {
            DnsResponder.setCountryInfo(isoCode, mccList);
        } else {
            ensureBinder(false);
            try {
                mIRemoteService.setCountryInfo(isoCode, mccList);
            } catch (Throwable t) {}
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored policy. The result is null until
     * setPolicy or setBinder supplies a policy.
     */
    public static Policy getPolicy() {
        synchronized (UrlReputationSdk.class) {
            if (null == policy) return null;
            return policy.copy();
        }
    }

    public static void setDomainWhiteList(List<String> whitelist) {
    }

    /**
     * The caller holds the class lock. Returns false when newPolicy equals the stored policy,
     * which lets setPolicy skip resending it; otherwise stores a copy and returns true.
     */
    private static boolean setPolicyInternal(Policy newPolicy) {
        if (null != policy && policy.equals(newPolicy)) {
            LogD(TAG, "setPolicy: same policy <" + policy.toString() + ">");
            return false;
        }

        policy = newPolicy.copy();
        LogD(TAG, "setPolicy: <" + policy.toString() + ">");
        return true;
    }

    /**
     * Turns a Policy into the flat lists the AIDL interface takes, using
     * TrafficInterceptorManager.toList. Each remote call sits in its own try, so a failure or a
     * null binder skips only that section. parseNetworkRanges returns a pair whose two parts go
     * out as separate lists, for corporate networks here and for SSL-excluded networks below.
     */
    private static void setNativePolicy(Policy policy) {
        Pair<int[], String[]> whitelist = Policy.parseNetworkRanges(policy.getCorporateNetworks());
        String[] cnArray = policy.getCorporateNetworkArray();
        int[] cnCategories = policy.getCategoryArray();
        // Going by the getters, the local named blacklist holds policy.getWhitelist() and
        // whitelist1 holds policy.getBlacklist(). They are passed in that order, so the fifth list
        // argument is the policy whitelist and the sixth is its blacklist.
        String[] blacklist = policy.getWhitelist();
        String[] whitelist1 = policy.getBlacklist();
        long reputationCacheMaxAge = policy.getReputationCacheMaxAge();
        try {
            mIRemoteService.setPolicy(TrafficInterceptorManager.toList(whitelist.first), TrafficInterceptorManager.toList(whitelist.second),
                    TrafficInterceptorManager.toList(cnArray), TrafficInterceptorManager.toList(cnCategories),
                    TrafficInterceptorManager.toList(blacklist), TrafficInterceptorManager.toList(whitelist1),
                    reputationCacheMaxAge, policy.isZeroPhishingEnabled(), policy.isGoogleSafeBrowsingEnabled(),
                    TrafficInterceptorManager.toList(policy.getHttpPorts()), TrafficInterceptorManager.toList(policy.getHttpsPorts()));
        } catch (Throwable t) {}

        // App download control goes to the service as a mode value plus the policy's whitelist and
        // blacklist domain arrays.
        Policy.AppDownloadPolicy dlPolicy = policy.getAppDownloadControl();
        try {
            mIRemoteService.setAppDownloadPolicy(dlPolicy.getModeValue(),
                    TrafficInterceptorManager.toList(dlPolicy.getWhitelistDomainArray()),
                    TrafficInterceptorManager.toList(dlPolicy.getBlacklistDomainArray()));
        }  catch (Throwable t) {}

        // Sends the SSL inspection settings: five switches, excluded network ranges, category and
        // serial lists, the CA certificate and key as PEM strings, and whether device certificates
        // are used.
        Policy.SslPolicy sslPolicy = policy.getSslPolicy();
        Pair<int[], String[]> excludedNetworks = Policy.parseNetworkRanges(sslPolicy.getExcludedNetworks());
        String[] excludedNetworkArray = sslPolicy.getExcludedNetworkArray();
        int[] sslExcludedCategories = sslPolicy.getExcludedCategories();
        int[] sslIncludedCategories = sslPolicy.getIncludedCategories();
        String[] sslSerialWhitelist = sslPolicy.getSerialsWhitelist();
        String[] sslSerialBlacklist = sslPolicy.getSerialsBlacklist();
        try {
            mIRemoteService.setSslPolicy(sslPolicy.isSslInspectionOn(),
                    sslPolicy.isBlockUntrusted(),
                    sslPolicy.isBlockExpired(),
                    sslPolicy.isBlockRevoked(),
                    sslPolicy.isBlockOnError(),
                    TrafficInterceptorManager.toList(excludedNetworks.first),
                    TrafficInterceptorManager.toList(excludedNetworks.second),
                    TrafficInterceptorManager.toList(excludedNetworkArray),
                    TrafficInterceptorManager.toList(sslExcludedCategories),
                    TrafficInterceptorManager.toList(sslIncludedCategories),
                    TrafficInterceptorManager.toList(sslSerialWhitelist),
                    TrafficInterceptorManager.toList(sslSerialBlacklist),
                    sslPolicy.getCertificateAuthorityPem(), sslPolicy.getPrivateKeyPem(),
                    sslPolicy.isUseDeviceCertificates());
        }  catch (Throwable t) {}

        // Sent in its own try, so it still goes out when the calls above fail.
        try {
            mIRemoteService.setAllowedResponseTtl(policy.getAllowedResponseTtl());
        } catch (Throwable t) {}
    }

    /**
     * Before the bind the JSON is only stored, and a later call overwrites an earlier one. After
     * the bind it is parsed and applied; a null parse result changes nothing, and a
     * downloadMaxRisk of -1 means no limit was given, so none is sent. setBinder sets the binder
     * before replaying, so its replay takes the apply branch.
     */
    private static void setDeviceConfiguration(String json) {
        synchronized (UrlReputationSdk.class) {
            if (null == mIRemoteService) {
                deviceConfigutationJson = json; // Waiting for bind
            } else {
                PolicyParser.ImpliedRules impliedRules = PolicyParser.parseDeviceConfiguration(json);
                if (null == impliedRules) return;
                LogD(TAG, "setDeviceConfiguration: " + impliedRules.toString());
                if (-1 != impliedRules.downloadMaxRisk) {
                    setDownloadMaxRisk(impliedRules.downloadMaxRisk);
                }
                setEnterpriseVPNApps(impliedRules.vpnApps);
                setExcluded(impliedRules.excludedApps, impliedRules.networks);
            }
        }
    }

    /**
     * The device configuration is applied first and outside the class lock. The policy is pushed
     * only when it differs from the stored one. Readiness is re-checked only while the status is
     * still Not_Ready, so setting a policy during Filtering leaves the state unchanged.
     */
    public static void setPolicy(Policy policy, String policyAdditionalJSON) {
        if (TextUtils.isEmpty(policyAdditionalJSON)) {
            LogW(TAG, "setPolicy: policyAdditionalJSON empty");
        } else {
            LogD(TAG, "setPolicy: policyAdditionalJSON = <" + policyAdditionalJSON + ">");
            setDeviceConfiguration(policyAdditionalJSON);
        }

        synchronized (UrlReputationSdk.class) {
            if (setPolicyInternal(policy)) {
                setNativePolicy(policy);
            }
        }
        if (UrlReputationSdk.getStatus().getState() == ProtectionStatus.FilterState.Not_Ready) synchronized (UrlReputationSdk.class) {updateReadyStatus(false);}
        dumpStatus("setPolicy");
    }

    /**
     * Null in the app process; only the service-process init creates the resolver.
     */
    public static ActionResolver getActionResolver() {
        return actionResolver;
    }

    /**
     * Defaults to true, so without a stored value a revoke triggers the delayed search for an
     * enterprise VPN in handleRevoke.
     */
    private static boolean getEnterpriseVPNAppsEnabled() {
        return EncryptedPreferences.getSecureBoolean(ENTERPRISE_VPN_APPS_ENABLED_KEY, true);
    }

    public static void setEnterpriseVPNAppsEnabled(boolean enabled) {
        EncryptedPreferences.putSecureBoolean(ENTERPRISE_VPN_APPS_ENABLED_KEY, enabled);
    }

    /**
     * Stored encrypted. Saving an empty list makes getEnterpriseVPNApps fall back to the built-in
     * defaults.
     */
    private static void setEnterpriseVPNApps(List<String> newApps) {
        synchronized (defaultEnterpriseVPNApps) {
            EncryptedPreferences.putSecureStringList(ENTERPRISE_VPN_APPS_KEY, newApps);
        }
    }

    /**
     * A saved list replaces the defaults entirely rather than adding to them; a saved list of one
     * package makes only that package count. A null or empty list falls back to
     * defaultEnterpriseVPNApps. A new set is built on each call, so callers may change it.
     */
    private static Set<String> getEnterpriseVPNApps() {
        Set<String> apps = new HashSet<>();

        synchronized (defaultEnterpriseVPNApps) {
            ArrayList<String> savedApps = EncryptedPreferences.getSecureStringList(ENTERPRISE_VPN_APPS_KEY);

            if (null != savedApps && !savedApps.isEmpty()) {
                apps.addAll(savedApps);
            } else {
                apps.addAll(Arrays.asList(defaultEnterpriseVPNApps));
            }
        }
        return apps;
    }

    /**
     * A VPN that NetworkUtils reports as up, but whose owning apps cannot be listed, counts as
     * enterprise; handleRevoke uses the same rule. The VPN app list is read with the stored
     * context, not ctx.
     */
    public static boolean isEnterpriseVPNConnected(Context ctx) {
        if (!NetworkUtils.isVPNConnected(ctx)) return false;

        List<Pair<Integer, String>> vpnApps = NetworkUtils.getVpnApps(getContext());
        if (vpnApps.isEmpty()) return true;
        Set<String> enterpriseApps = getEnterpriseVPNApps();

        for (Pair<Integer, String> vpnApp : vpnApps) {
            if (enterpriseApps.contains(vpnApp.second)) return true;
        }

        return false;
    }

    /**
     * Fetches the root CA PEM for certificateCommonName, from DnsResponder or over the binder, and
     * parses it. A missing, unparsable or unreachable certificate turns SSL inspection off and
     * returns null. Otherwise inspection follows whether the CA is installed, and the pair returns
     * the certificate with that flag. It runs after each bind, on trust store changes and when the
     * common name is set.
     */
    private static Pair<X509Certificate, Boolean> getRootCAAndUpdateInstalledStatus() {
        X509Certificate rootCA = null;
        try {
            if (serviceProcess) {
                rootCA = parseCertificate(DnsResponder.getRootCA(certificateCommonName));
            } else {
                ensureBinder(false);
                rootCA = parseCertificate(mIRemoteService.getRootCA(certificateCommonName));
            }
        } catch (Throwable t) {LogE(TAG, "getRootCAAndUpdateInstalledStatus: " + t.toString());}

        if (null == rootCA) {
            LogW(TAG, "getRootCAAndUpdateInstalledStatus: cert == null, serviceProcess=<" + serviceProcess + ">");
            enableSSLInspection(false);
            return null;
        }

        boolean rootCAInstalled = isCertificateInstalled(rootCA);
        LogV(TAG, "getRootCAAndUpdateInstalledStatus: rootCAInstalled = " + rootCAInstalled);
        enableSSLInspection(rootCAInstalled);

        return new Pair<>(rootCA, rootCAInstalled);
    }

    /**
     * Enables or disables the local file logger in either process, then the service logger,
     * directly or through the binder.
     */
    public static void setFileLoggerEnable(boolean enable) {
        FileLogger.setEnabled(enable);
        synchronized (UrlReputationSdk.class) {
            if (serviceProcess) {
                LogController.setFileLoggerEnable(enable);
            } else {
                ensureBinder(false);
                try {
                    mIRemoteService.setFileLoggerEnable(enable);
                } catch (Throwable t) {}
            }
        }
    }

    public static boolean hasNotificationAccess() {
        return Utils.hasAccessGranted(getContext());
    }

    public static void askUserForNotificationAccess(Context context) {
        Utils.askUserForNotificationAccess(context);
    }

    /**
     * Locks on NotificationListener.class, so the keyword update is serialized with any other code
     * that locks that class.
     */
    public static void setAppName(String name) {
        synchronized (NotificationListener.class) {
            NotificationListener.setTitleKeyword(name);
        }
    }

    /**
     * Runs in the app process and turns broadcasts from the service process into host callbacks.
     * Each callback is posted to the UI thread inside a catch, so a null or throwing handler does
     * not break the receiver. Actions that change status take the class lock first. Anything not
     * matched here goes to handleMitmAction, and what that rejects is logged.
     */
    private final static BroadcastReceiver ServiceToClientEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (null == intent) return;
            final String action = intent.getAction();

            LogV(TAG, "onReceive: " + action + " <" + ConnectivityReceiver.describeBundle(intent.getExtras()) + ">");

            if (ACTION_BLOCK_EVENT.equals(action)) {
                // When the extras are missing, the domain is null and the ID is -1; both go to
                // securityEvent unchanged.
                final String domain = intent.getStringExtra(ACTION_BLOCK_EVENT_DOMAIN);
                final long id = intent.getLongExtra(ACTION_BLOCK_EVENT_ID, -1);
                AppExecutors.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getClientHandler().securityEvent(domain, id);
                        } catch (Throwable t) {}
                    }
                });
            } else if (ACTION_LOOPBACK_EVENT.equals(action)) {
                // A loopback stops filtering before the host is told about it.
                stop();
                AppExecutors.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getClientHandler().loopbackDetected();
                        } catch (Throwable t) {}
                    }
                });
            } else if (ACTION_NATIVE_LOAD_FAILED.equals(action)) synchronized (UrlReputationSdk.class) {
                // A native load failure forces a readiness re-check, which ends in Ready or
                // Not_Ready even if the status was Filtering.
                LogE(TAG, "Native load failed");
                updateReadyStatus(true);
                AppExecutors.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getClientHandler().nativeLoadFailed();
                        } catch (Throwable t) {}
                    }
                });
            } else if (ACTION_START.equals(action)) synchronized (UrlReputationSdk.class) {
                // On failure the status is forced back to Ready or Not_Ready; on success it
                // becomes Filtering, which start may already have set. The host hears the result
                // in both cases.
                final boolean startResult = intent.getBooleanExtra(ACTION_START, false);
                LogV(TAG, "VPN startResult: " + startResult);
                if (!startResult) {
                    updateReadyStatus(true);
                } else synchronized (currentStatusCS) {
                    currentStatus = new ProtectionStatus(ProtectionStatus.FilterState.Filtering);
                }

                AppExecutors.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getClientHandler().onpStarted(startResult);
                        } catch (Throwable t) {}
                    }
                });
            } else if (ACTION_ENTERPRISE_VPN_DISCONNECTED.equals(action)) synchronized (UrlReputationSdk.class) {
                // Ignored while filtering. Otherwise the status is re-evaluated and the host is
                // told the enterprise VPN has gone.
                if (UrlReputationSdk.getStatus().getState() != ProtectionStatus.FilterState.Filtering) {
                    updateReadyStatus(true);
                    AppExecutors.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getClientHandler().enterpriseVPNDisconnected();
                            } catch (Throwable t) {
                            }
                        }
                    });
                }
            } else if (ACTION_REVOKED.equals(action)) synchronized (UrlReputationSdk.class) {
                // The status update is forced. With detection off the host hears inspectionStopped
                // at once. With it on, handleRevoke is posted for 1000 ms later and runs after
                // this lock is released.
                LogW(TAG, "VPN stopped");
                updateReadyStatus(true);

                // with enterprise VPN detection on, look for other VPN apps after a delay

                if (!getEnterpriseVPNAppsEnabled()) notifyInspectionStopped();
                else UIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleRevoke();
                    }
                }, 1000);
            } else if (!handleMitmAction(intent)) LogE(TAG, "UNHANDLED intent action: " + action);
        }

        // Decides which stop callback the host receives, reading the detection switch again
        // because it may have changed during the delay. No VPN up gives inspectionStopped. A VPN
        // with no identifiable owner app, or one owned by a listed package, gives the enterprise
        // callback. Any other VPN app falls through to inspectionStopped.
        private void handleRevoke() {
            if (getEnterpriseVPNAppsEnabled()) {
                if (!NetworkUtils.isVPNConnected(getContext())) {
                    LogD(TAG, "handleRevoke: no other VPN connection detected");
                    notifyInspectionStopped();
                    return;
                }

                List<Pair<Integer, String>> vpnApps = NetworkUtils.getVpnApps(getContext());
                if (vpnApps.isEmpty()) {
                    LogD(TAG, "handleRevoke: no other VPN apps detected, assuming system VPN");
                    notifyInspectionStoppedByEnterpriseVpn();
                    return;
                }

                Set<String> enterpriseApps = getEnterpriseVPNApps();

                for (Pair<Integer, String> vpnApp : vpnApps) {
                    if (enterpriseApps.contains(vpnApp.second)) {
                        LogD(TAG, "Enterprise VPN app detected: " + vpnApp.second);
                        notifyInspectionStoppedByEnterpriseVpn();
                        return;
                    }
                }
                LogD(TAG, "handleRevoke: no known VPN apps found");
            }
            notifyInspectionStopped();
        }

        private void notifyInspectionStopped() {
            AppExecutors.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getClientHandler().inspectionStopped();
                    } catch (Throwable t) {
                    }
                }
            });
        }

        // Registers the watcher for connectivity broadcasts before notifying the host; start()
        // unregisters it again.
        private void notifyInspectionStoppedByEnterpriseVpn() {
            getContext().registerReceiver(enterpriseVPNDisconnectWatcher,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            AppExecutors.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getClientHandler().inspectionStoppedByEnterpriseVPN();
                    } catch (Throwable t) {
                    }
                }
            });
        }

        // Returns true for the five mitm result actions, even when no listener is set and the
        // result is dropped with a warning; false makes onReceive log the action as unhandled.
        // Results arrive as strings in EXTRA_RETURN_RESULT and are mapped with valueOf. The status
        // result is converted before posting, the setup result inside the posted task.
        private boolean handleMitmAction(final Intent intent) {
            final String action = intent.getAction();
            if (null == action) return false;
            LogD(TAG, "handleMITMaction: got " + action);

            if (ACTION_SET_MITMM_RESULT.equals(action)) {
                final VpnStateListener listener = getMitmEventListener();
                if (null != listener) {
                    AppExecutors.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSetupResult(SetupResult.valueOf(intent.getStringExtra(Intent.EXTRA_RETURN_RESULT)));
                        }
                    });
                } else LogW(TAG, "handleMITMaction: no listener");
            } else if (ACTION_MITMM_START_RESULT.equals(action)) {
                final VpnStateListener listener = getMitmEventListener();
                if (null != listener) {
                    AppExecutors.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStartResult(intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
                        }
                    });
                } else LogW(TAG, "handleMITMaction: no listener");
            } else if (ACTION_DISCONNECTED.equals(action)) {
                final VpnStateListener listener = getMitmEventListener();
                if (null != listener) {
                    AppExecutors.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDisconnected();
                        }
                    });
                } else LogW(TAG, "handleMITMaction: no listener");
            } else if (ACTION_TRUST_FAILED.equals(action)) {
                final VpnStateListener listener = getMitmEventListener();
                if (null != listener) {
                    AppExecutors.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTrustFailed();
                        }
                    });
                } else LogW(TAG, "handleMITMaction: no listener");
            } else if (ACTION_MITMM_STATUS_RESULT.equals(action)) {
                final VpnStateListener listener = getMitmEventListener();
                if (null != listener) {
                    final ConnectionState result = ConnectionState.valueOf(intent.getStringExtra(Intent.EXTRA_RETURN_RESULT));
                    AppExecutors.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStatusResult(result);
                        }
                    });
                } else LogW(TAG, "handleMITMaction: no listener");
            } else return false;

            return true;
        }
    };

    /**
     * Builds parallel arrays of category IDs and localized names in the key order of
     * categoriesLocalizationMap, refilling URLFInfo.categoryNames, which is cleared first so only
     * current entries remain. Key 0, for example, gives categories[0] = 0 and the text of
     * R.string.onp_category_0. Only the service process passes the arrays on to DnsResponder.
     */
    private static void setLocalizedCategories(Context context) {
        final int[] categories = new int[categoriesLocalizationMap.size()];
        String[] localizedCategories = new String[categories.length];
        URLFInfo.categoryNames.clear();

        for (int i = 0; i < categories.length; i++) {
            final int category = categoriesLocalizationMap.keyAt(i);
            final String categoryName = context.getString(categoriesLocalizationMap.valueAt(i));
            URLFInfo.categoryNames.append(category, categoryName);
            categories[i] = category;
            localizedCategories[i] = categoryName;
        }

        if (isServiceProcess()) DnsResponder.setLocalizedCategories(categories, localizedCategories);
    }

    /**
     * Maps category IDs to string resource IDs. Keys are appended in increasing order, which
     * SparseArray.append treats as a plain add at the end, and setLocalizedCategories walks them
     * in that order.
     */
    public final static SparseArray<Integer> categoriesLocalizationMap = new SparseArray<Integer>() {
        {
            append(0, R.string.onp_category_0);
            append(1, R.string.onp_category_1);
            append(3, R.string.onp_category_3);
            append(5, R.string.onp_category_5);
            append(7, R.string.onp_category_7);
            append(9, R.string.onp_category_9);
            append(11, R.string.onp_category_11);
            append(12, R.string.onp_category_12);
            append(13, R.string.onp_category_13);
            append(14, R.string.onp_category_14);
            append(15, R.string.onp_category_15);
            append(17, R.string.onp_category_17);
            append(18, R.string.onp_category_18);
            append(21, R.string.onp_category_21);
            append(23, R.string.onp_category_23);
            append(24, R.string.onp_category_24);
            append(25, R.string.onp_category_25);
            append(26, R.string.onp_category_26);
            append(30, R.string.onp_category_30);
            append(31, R.string.onp_category_31);
            append(32, R.string.onp_category_32);
            append(33, R.string.onp_category_33);
            append(34, R.string.onp_category_34);
            append(35, R.string.onp_category_35);
            append(37, R.string.onp_category_37);
            append(39, R.string.onp_category_39);
            append(41, R.string.onp_category_41);
            append(42, R.string.onp_category_42);
            append(45, R.string.onp_category_45);
            append(47, R.string.onp_category_47);
            append(49, R.string.onp_category_49);
            append(51, R.string.onp_category_51);
            append(53, R.string.onp_category_53);
            append(54, R.string.onp_category_54);
            append(55, R.string.onp_category_55);
            append(56, R.string.onp_category_56);
            append(58, R.string.onp_category_58);
            append(59, R.string.onp_category_59);
            append(60, R.string.onp_category_60);
            append(61, R.string.onp_category_61);
            append(62, R.string.onp_category_62);
            append(65, R.string.onp_category_65);
            append(66, R.string.onp_category_66);
            append(67, R.string.onp_category_67);
            append(68, R.string.onp_category_68);
            append(69, R.string.onp_category_69);
            append(70, R.string.onp_category_70);
            append(71, R.string.onp_category_71);
            append(72, R.string.onp_category_72);
            append(73, R.string.onp_category_73);
            append(74, R.string.onp_category_74);
            append(75, R.string.onp_category_75);
            append(76, R.string.onp_category_76);
            append(77, R.string.onp_category_77);
            append(50000032, R.string.onp_category_50000032);
            append(50000086, R.string.onp_category_50000086);
            append(51000001, R.string.onp_category_51000001);
            append(51000002, R.string.onp_category_51000002);
            append(51000003, R.string.onp_category_51000003);
            append(51000004, R.string.onp_category_51000004);
            append(51000005, R.string.onp_category_51000005);
            append(52000038, R.string.onp_category_52000038);
            append(52000046, R.string.onp_category_52000046);
            append(52000047, R.string.onp_category_52000047);
            append(52000051, R.string.onp_category_52000051);
            append(52000058, R.string.onp_category_52000058);
            append(52000069, R.string.onp_category_52000069);
            append(52000130, R.string.onp_category_52000130);
            append(52000132, R.string.onp_category_52000132);
            append(52000136, R.string.onp_category_52000136);
        }
    };

    /**
     * Takes both locks, the class lock first. Without force, a Filtering state is left as it is.
     * Otherwise the state becomes Ready when the policy, customer ID and product key are set and,
     * in the app process, the binder is connected; if not, it becomes Not_Ready. For example, with
     * everything set but a null binder in the app process, the result is Not_Ready.
     */
    private static void updateReadyStatus(boolean force) {
        synchronized (UrlReputationSdk.class) {
        synchronized (currentStatusCS) {
            if (force || currentStatus.getState() != ProtectionStatus.FilterState.Filtering) {
                if (getPolicy() == null || getCustomerID() == null || getProductKey() == null ||
                        (!serviceProcess && mIRemoteService == null)) {
                    currentStatus = new ProtectionStatus(ProtectionStatus.FilterState.Not_Ready);
                } else {
                    currentStatus = new ProtectionStatus(ProtectionStatus.FilterState.Ready);
                }
            }
        }
        }
    }

    /**
     * In Not_Ready, appends each missing prerequisite, e.g. "setPolicy: new status <...>
     * customerID <null>". These are the same checks updateReadyStatus makes.
     */
    private static void dumpStatus(String operation) {
        if (currentStatus.getState() != ProtectionStatus.FilterState.Not_Ready) {
            LogD(TAG, operation + ": new status <" + currentStatus.toString() + ">");
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(operation).append(": new status <").append(currentStatus.toString()).append(">");
            if (getPolicy() == null) sb.append(" policy <null>");
            if (getCustomerID() == null) sb.append(" customerID <null>");
            if (getProductKey() == null) sb.append(" productKey <null>");
            if (!serviceProcess && mIRemoteService == null) sb.append(" mIRemoteService <null>");
            LogD(TAG, sb.toString());
        }
    }

    /**
     * Does nothing before init, when already bound, or while a bind is pending. bindStarted is set
     * under the class lock before posting, so racing callers start a single bind. It does not
     * wait: a remote call right after it meets a null binder and is swallowed, and setBinder later
     * replays stored values. With notifyApp, the connection reports initFinished to the host.
     */
    private static void ensureBinder(final boolean notifyApp) {
        synchronized (currentStatusCS) {
            if (currentStatus.getState() == ProtectionStatus.FilterState.Not_Initialized) return;
        }
        synchronized (UrlReputationSdk.class) {
            if (mIRemoteService != null) return;
            if (bindStarted) return;
            bindStarted = true;

            AppExecutors.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    performBind(notifyApp, false);
                }
            });
        }
    }

    /**
     * Rebinds 500 ms later unless the service was never bound (bindTime 0) or the last connection
     * lasted under a minute. Bound at t=0 and dropped at t=30000 ms gives 30000 < 60000, so no
     * rebind; dropped at t=300000 logs "5 min" and rebinds. The forced status check runs first, so
     * the app process drops to Not_Ready. startAfterBind restarts filtering after the rebind.
     */
    private static void reconnect(String where, final boolean startAfterBind) {
        if (bindTime == 0) {
            LogE(TAG, where + ", bindTime == 0. Never started?");
            return;
        }
        long upTime = System.currentTimeMillis() - bindTime;
        if (upTime < TimeUnit.MINUTES.toMillis(1)) {
            LogE(TAG, where + ", uptime < 1 min. Crash loop?");
            return;
        }
        LogE(TAG, where + ", uptime " + TimeUnit.MILLISECONDS.toMinutes(upTime) + " min");
        updateReadyStatus(true);
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() { performBind(false, startAfterBind); }
        }, 500);
    }

    /**
     * Runs on the UI thread. On connection, the binder is stored and bindStarted cleared under the
     * class lock, then isNativeLoaded is queried. With notifyApp the host gets initFinished and
     * start follows in the same UI task; without it, start is posted 500 ms later. Either way
     * start runs only if the native part is loaded and startAfterBind is set.
     */
    private static void performBind(final boolean notifyApp, final boolean startAfterBind) {
        LogV(TAG, "performBind: start, notifyApp = <" + notifyApp + "> startAfterBind = <" + startAfterBind + ">");
        final long startTime = System.currentTimeMillis();
        if (!TrafficInterceptorManager.bindService(getContext(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                boolean nativeLoaded = false;
                synchronized (UrlReputationSdk.class) {
                    bindTime = System.currentTimeMillis();
                    LogV(TAG, "performBind: onServiceConnected " + (bindTime - startTime) + " MS, notifyApp = <" + notifyApp + "> startAfterBind = <" + startAfterBind + ">");
                    setBinder(ITrafficInterceptorManager.Stub.asInterface(service));
                    bindStarted = false;
                }
                try {
                    nativeLoaded = mIRemoteService.isNativeLoaded();
                } catch (Throwable t) {}
                LogV(TAG, "performBind: connected in " + (System.currentTimeMillis() - startTime) + " ms, nativeLoaded=" + nativeLoaded);
                if (notifyApp) {
                    final boolean loaded = nativeLoaded;
                    AppExecutors.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getClientHandler().initFinished(loaded);
                            } catch (Throwable t) {}
                            if (loaded && startAfterBind) {
                                start(getContext());
                            }
                        }
                    });
                } else {
                    if (nativeLoaded && startAfterBind) UIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            start(getContext());
                        }
                    }, 500);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                LogE(TAG, "onServiceDisconnected !!!!!");
                dumpStatus("onServiceDisconnected");
                // Whether filtering was on is captured before the binder is dropped and passed to
                // reconnect, so filtering resumes after the rebind. A disconnect with no stored
                // binder returns here without reconnecting.
                final boolean startAfterBind = currentStatus.getState() == ProtectionStatus.FilterState.Filtering;
                synchronized (UrlReputationSdk.class) {
                    bindStarted = false;
                    getContext().unbindService(this);

                    if (null == mIRemoteService) {
                        LogE(TAG, "onServiceDisconnected, null == mIRemoteService. Never connected?");
                        return;
                    }
                    mIRemoteService = null;
                }
                reconnect("onServiceDisconnected", startAfterBind);
            }

            @Override
            public void onBindingDied(ComponentName arg0){
                LogE(TAG, "onBindingDied !!!!!");
                dumpStatus("onBindingDied");
                // Same handling as onServiceDisconnected, with the unbind wrapped in a try.
                final boolean startAfterBind = currentStatus.getState() == ProtectionStatus.FilterState.Filtering;
                synchronized (UrlReputationSdk.class) {
                    bindStarted = false;
                    try {
                        getContext().unbindService(this);
                    } catch (Throwable t) {}
                    if (null == mIRemoteService) {
                        LogE(TAG, "onBindingDied, null == mIRemoteService. Never connected?");
                        return;
                    }
                    mIRemoteService = null;
                }
                reconnect("onBindingDied", startAfterBind);
            }
        })) {
            // bindService refused the bind, so bindStarted is cleared and a later ensureBinder can
            // try again.
            bindStarted = false;
        }
    }

    /**
     * Stores the binder at once and replays state on a background thread under the class lock. The
     * replay covers a default Policy if none was set, the policy, any deferred device
     * configuration, non-empty IDs, key and common name, the suppression time and the root CA
     * check, ending with a readiness update.
     */
    private static void setBinder(ITrafficInterceptorManager newBinder) {
        mIRemoteService = newBinder;
        AppExecutors.runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (UrlReputationSdk.class) {
                    if (null == policy) policy = new Policy();
                    setNativePolicy(policy);
                    if (!TextUtils.isEmpty(deviceConfigutationJson)) {
                        setDeviceConfiguration(deviceConfigutationJson);
                        deviceConfigutationJson = null;
                    }
                    if (!TextUtils.isEmpty(customerID)) setNativeCustomerID();
                    if (!TextUtils.isEmpty(reputationKey)) setNativeProductKey();
                    if (!TextUtils.isEmpty(certificateCommonName)) setServiceCertificateCommonName();
                    try {
                        mIRemoteService.setSuppressionTime(suppressionTime);
                    } catch (Throwable t) {}
                    getRootCAAndUpdateInstalledStatus();
                    updateReadyStatus(false);
                }
            }
        });
    }

    /**
     * Resource overload: an ID of 0 means no custom page and is passed on as null, so the other
     * init uses its asset defaults. Below Lollipop no resources are read.
     */
    public static boolean init(Context context, int blockPgResId, int blockSslPgResId, int blockDlPgResId) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? init(context, null, null, null) :
                init(context, (blockPgResId == 0 ? null : context.getString(blockPgResId)),
                (blockSslPgResId == 0 ? null : context.getString(blockSslPgResId)),
                (blockDlPgResId == 0 ? null : context.getString(blockDlPgResId)));
    }

    /**
     * The service-process init hands this path to DnsResponder; it needs setContext to have run
     * first.
     */
    public static String getDataPath() {
        return getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Service-process init. Below Lollipop, or when the native library fails to load, it
     * broadcasts ACTION_NATIVE_LOAD_FAILED and returns false. A repeat call after init returns
     * true and does nothing. On a first call outside the service process it returns false. Slower
     * setup runs on a background thread after the status becomes Not_Ready and ends with a
     * readiness check.
     */
    public static boolean init(final Context context, final String blockPgHtml, final String sslBlockPgHtml, final String dlBlockPgHtml) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.sendBroadcast(new Intent(ACTION_NATIVE_LOAD_FAILED));
            return false;
        }
        ProcessCleaner.cleanOldProcesses(context.getApplicationContext());

        synchronized (UrlReputationSdk.class) {
            UrlReputationSdk.setContext(context);
            if (currentStatus.getState() != ProtectionStatus.FilterState.Not_Initialized) {
                LogW(TAG, "init: Already initialized");
                return true;
            }
            final long startTime = System.currentTimeMillis();
            final String process = getProcessName();
            Log.d(TAG,"init started: app <" + ServerLogger.getVersion(context) + "> urlfLib <3.5.10.0-SNAPSHOT" +
                    "> process <" + process + ">");

            if (!process.endsWith(PROCESS_NAME)) {
                LogW(TAG, "init: wrong process");
                return false;
            }
            Log.d(TAG, "loadNative");
            if (!TrafficInterceptorManager.loadNative()) {
                getContext().sendBroadcast(new Intent(ACTION_NATIVE_LOAD_FAILED));
                return false;
            }
            serviceProcess = true;
            LogController.Init(context);

            if (null == actionResolver) actionResolver = new DomainActionResolver();
            DnsResponder.setDataPath(getDataPath());
            // KeyChain.ACTION_STORAGE_CHANGED has this string value. The receiver re-checks
            // whether the root CA is installed each time the device trust store changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) context.registerReceiver(sTrustStorageListener, new IntentFilter("android.security.STORAGE_CHANGED"));
            currentStatus = new ProtectionStatus(ProtectionStatus.FilterState.Not_Ready);
            AppExecutors.runInBackground(new Runnable() {
                @Override
                public void run() {
                    URLFInfo.loadCountryFromMcc(context);
                    // Empty custom page names fall back to the bundled asset names, e.g. a null
                    // blockPgHtml becomes "block_page.html".
                    DnsResponder.setBlockPages(context.getAssets(), context.getString(R.string.blocked_blacklisted), context.getString(R.string.corporate_block),
                            context.getString(R.string.ssl_blocked_blacklisted), context.getString(R.string.malicious_application),
                            context.getString(R.string.malicious_configuration_profile),
                            TextUtils.isEmpty(blockPgHtml) ? "block_page.html" : blockPgHtml,
                            TextUtils.isEmpty(sslBlockPgHtml) ? "badssl_page.html" : sslBlockPgHtml,
                            TextUtils.isEmpty(dlBlockPgHtml) ? "block_download.html" : dlBlockPgHtml);

                    setLocalizedCategories(context);
                    // Installed packages in this list have their UIDs handed to the native engine
                    // for SSL inspection. Entries that are not installed, including the empty
                    // string, are skipped.
                    setSSLInspectionApps(context, Arrays.asList(
                            "com.brave.browser",
                            "mobi.mgeek.TunnyBrowser",
                            "com.ecosia.android",
                            "com.android.chrome",
                            "arun.com.chromer",
                            "com.microsoft.emmx",
                            "com.fevdev.nakedbrowser",
                            "com.fevdev.nakedbrowserlts",
                            "com.yandex.browser",
                            "com.sec.android.app.sbrowser",
                            "com.sec.android.app.sbrowser.beta",
                            "com.google.android.gm",
                                    ""));
                    startCleanerService();
                    updateReadyStatus(false);
                }
            });
            LogD(TAG,"init finished: " + (System.currentTimeMillis() - startTime) + " MS app <" + ServerLogger.getVersion(context) +
                    "> urlfLib <3.5.10.0-SNAPSHOT> nemo <" + NemoFacade.getNemoVersion() + "> process <" + process + ">");
            return true;
        }
    }

    /**
     * Single-thread scheduler for the cleanup task, created on first use. reputationCacheMaxAge
     * defaults to two days in milliseconds and is read by that task.
     */
    private static ScheduledExecutorService execService = null;
    private static volatile long reputationCacheMaxAge = TimeUnit.DAYS.toMillis(2);

    /**
     * Schedules cleanup every 43200 seconds (12 hours), with the first run 12 hours after the
     * call. Reputation entries older than the max age plus one hour are removed; with the two-day
     * default, that is anything older than 49 hours. Action history older than 7 days and the
     * certificate cache are cleared as well.
     */
    private static void startCleanerService() {
        final int PERIOD = (int)TimeUnit.HOURS.toSeconds(12);
        synchronized (UrlReputationSdk.class) {
            if (null == execService) execService = Executors.newScheduledThreadPool(1);
            try {
                execService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        LogV(TAG, "cleanUp: started");
                        clearReputationCacheBefore(System.currentTimeMillis() - getReputationCacheMaxAge() - TimeUnit.HOURS.toMillis(1));
                        clearActionHistoryBefore(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7));
                        cleanCertificatesCache();
                        LogV(TAG, "cleanUp: ended");
                    }
                }, PERIOD, PERIOD, TimeUnit.SECONDS);
                LogV(TAG, "startCleanerService: dispatched");
            } catch (Throwable t) {
                LogE(TAG, "startCleanerService: " + t.toString());
            }
        }
    }

    /**
     * Both values go over the binder, with no direct branch for the service process.
     */
    private static void setExcluded(List<String> excludedApps, List<String> excludedNetworks) {
        synchronized (UrlReputationSdk.class) {
            ensureBinder(false);
            try {
                mIRemoteService.setExcluded(excludedApps, excludedNetworks);
            } catch (Throwable t) {}
        }
    }

    private static void setDownloadMaxRisk(int maxRisk) {
        synchronized (UrlReputationSdk.class) {
            ensureBinder(false);
            try {
                mIRemoteService.setDownloadMaxRisk(maxRisk);
            } catch (Throwable t) {}
        }
    }

    /**
     * Asks for every entry after timestamp 0.
     */
    public static List<UrlrStatistics> getActionHistoryList() {
        LogW(TAG, "UrlrStatistics called");
        return getActionHistoryAfter(0);
    }

    public static long getInspectionsCount() { return getInspectionsCountAfter(0);}
    /**
     * Has no direct branch for the service process: the count comes over the binder, and 0 is
     * returned when that call fails or no binder is connected.
     */
    public static long getInspectionsCountAfter(long timestampMS) {
        LogW(TAG, "getInspectionsCountAfter called");
        synchronized (UrlReputationSdk.class) {
            ensureBinder(false);
            try {
                return mIRemoteService.getInspectionsCountAfter(timestampMS);
            } catch (Throwable t) {
            }
        }
        return 0;
    }

    public static long getActionHistoryCountAfter(long timestampMS) {
        LogW(TAG, "getActionHistoryCountAfter called");
        synchronized (UrlReputationSdk.class) {
            ensureBinder(false);
            try {
                return mIRemoteService.getActionHistoryCountAfter(timestampMS);
            } catch (Throwable t) {
            }
        }
        return 0;
    }

    /**
     * Turns the JSON array from the service into objects. Any failure gives an empty list, so
     * callers cannot tell a failure from an empty history.
     */
    public static List<UrlrStatistics> getActionHistoryAfter(long timestampMS) {
        LogW(TAG, "getActionHistoryAfter called");
        synchronized (UrlReputationSdk.class) {
            ensureBinder(false);
            try {
                return UrlrStatistics.fromJsonArray(mIRemoteService.getActionHistoryAfter(timestampMS));
            } catch (Throwable t) {
            }
        }
        return new ArrayList<>();
    }

    /**
     * In the service process it reads the local store; otherwise it parses the JSON object sent by
     * the service. Any failure gives null.
     */
    public static UrlrStatistics getActionHistoryByID(long id) {
        LogD(TAG, "getActionHistoryByID called");
        synchronized (UrlReputationSdk.class) {
            if (serviceProcess) {
                return UrlrStatistics.getById(id);
            } else {
                ensureBinder(false);
                try {
                    return UrlrStatistics.fromJson(new JSONObject(mIRemoteService.getActionHistoryByID(id)));
                } catch (Throwable t) {
                }
            }
        }
        return null;
    }

    public static void clearActionHistoryList() {
        LogD(TAG, "clearActionHistoryList called");
        clearActionHistoryBefore(0);
    }

    /**
     * Clears both the block history and the inspection records older than timestampMS, directly in
     * the service process or through two remote calls.
     */
    public static void clearActionHistoryBefore(long timestampMS) {
        LogD(TAG, "clearActionHistoryBefore called");
        synchronized (UrlReputationSdk.class) {
            if (serviceProcess) {
                UrlrStatistics.clearBlocks(timestampMS);
                UrlrInspections.cleanInspections(timestampMS);
            } else {
                ensureBinder(false);
                try {
                    mIRemoteService.clearActionHistoryBefore(timestampMS);
                    mIRemoteService.clearInspectionsBefore(timestampMS);
                } catch (Throwable t) {}
            }
        }
    }

    public static void cleanCertificatesCache() {
        synchronized (UrlReputationSdk.class) {
            if (serviceProcess) {
                DnsResponder.cleanCertificatesCache();
            } else {
                ensureBinder(false);
                try {
                    mIRemoteService.cleanCertificatesCache();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * timestampMS is in milliseconds. The service process clears its cache directly.
     */
    public static void clearReputationCacheBefore(long timestampMS) {
        LogD(TAG, "clearReputationCacheBefore called");
        synchronized (UrlReputationSdk.class) {
            if (serviceProcess) {
                URLFInfo.cleanUrlr(timestampMS);
            } else {
                ensureBinder(false);
                try {
                    mIRemoteService.clearReputationCacheBefore(timestampMS);
                } catch (Throwable t) {}
            }
        }
    }

    public static void clearReputationCache() {
        LogD(TAG, "clearReputationCache called");
        clearReputationCacheBefore(0);
    }

    /**
     * Changes only the local cleanup threshold; the policy carries its own cache max age, which
     * goes to the service.
     */
    public static void setReputationCacheMaxAge(long ageMS) {
        reputationCacheMaxAge = ageMS;
    }

    public static long getReputationCacheMaxAge() {
        return reputationCacheMaxAge;
    }

    /**
     * Lock-free read of the volatile field; ProtectionStatus objects are replaced, not changed.
     */
    public static ProtectionStatus getStatus() {
        return currentStatus;
    }

    /**
     * Defaults to 5. The Log methods send to externalLogger only at 5 or above, and the service
     * process also passes the level to LogController.
     */
    private static volatile int logLevel = 5;

    public static void setLogLevel(int l) {
        logLevel = l;
        if (serviceProcess) {
            LogController.setLogLevel(logLevel);
        }
    }

    /**
     * Sends to externalLogger when one is set and logLevel is at least 5; otherwise sends to the
     * Android log. Lowering the level therefore moves messages to the system log rather than
     * dropping them. Each message is also written to the current process's file log. Levels passed
     * on are 5 here, 4 for debug, 2 for warn and 1 for error.
     */
    public static void LogV(String tag, String message) {
        if (logLevel >= 5 && null != externalLogger) {
            externalLogger.onLog(5, tag + " " + message);
        } else {
            Log.v(tag, message);
        }

        if (serviceProcess) {
            LogController.logToFile(5, tag + ": " + message);
        } else {
            FileLogger.verbose(tag, message);
        }
    }

    /**
     * Same routing as LogV, at level 4.
     */
    public static void LogD(String tag, String message) {
        if (logLevel >= 5 && null != externalLogger) {
            externalLogger.onLog(4, tag + " " + message);
        } else {
            Log.d(tag, message);
        }

        if (serviceProcess) {
            LogController.logToFile(4, tag + ": " + message);
        } else {
            FileLogger.debug(tag, message);
        }
    }

    /**
     * Same routing as LogV, at level 1.
     */
    public static void LogE(String tag, String message) {
        if (logLevel >= 5 && null != externalLogger) {
            externalLogger.onLog(1, tag + " " + message);
        } else {
            Log.e(tag, message);
        }

        if (serviceProcess) {
            LogController.logToFile(1, tag + ": " + message);
        } else {
            FileLogger.error(tag, message);
        }
    }

    /**
     * Same routing as LogV, at level 2.
     */
    public static void LogW(String tag, String message) {
        if (logLevel >= 5 && null != externalLogger) {
            externalLogger.onLog(2, tag + " " + message);
        } else {
            Log.w(tag, message);
        }

        if (serviceProcess) {
            LogController.logToFile(2, tag + ": " + message);
        } else {
            FileLogger.warn(tag, message);
        }
    }

    /**
     * Any Throwable, from the action check or from the root CA re-check, is swallowed.
     */
    private static final BroadcastReceiver sTrustStorageListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(KeyChain.ACTION_STORAGE_CHANGED)) {
                    getContext();
                    LogD(TAG, "KeyStore changed");
                    getRootCAAndUpdateInstalledStatus();
                }
            } catch (Throwable t) {}
        }
    };

    /**
     * Parses X.509 bytes in DER or PEM form, returning null on failure and logging through Log
     * rather than LogE.
     */
    private static X509Certificate toCertificate(byte[] certBuffer) {
        X509Certificate certificate = null;

        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certBuffer));
        } catch (Throwable t) {
            Log.e(TAG, "toCertificate: " + t.toString());
        }

        return certificate;
    }

    /**
     * Reads the system CA store. Returns true when the exact certificate has an alias there, or
     * when it is not self-signed and its signature verifies with the public key of some stored
     * certificate; a failed verification just moves on to the next alias. A self-signed
     * certificate with no alias, or any store error, gives false.
     */
    private static boolean isCertificateInstalled(X509Certificate certificate) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            if (null != keyStore) {
                keyStore.load(null, null);
                String alias = keyStore.getCertificateAlias(certificate);
                if (!TextUtils.isEmpty(alias)) {
                    LogD(TAG, "Our certificate already installed: " + alias);
                    return true;
                }

                if (certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                    LogW(TAG, "Our certificate self signed, not looking for signers");
                    return false;
                }
                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    X509Certificate c1 = (X509Certificate)keyStore.getCertificate(aliases.nextElement());
                    PublicKey pk1 = c1.getPublicKey();
                    try {
                        certificate.verify(pk1);
                        LogD(TAG, "Our certificate signed by: " + c1.getSubjectX500Principal());
                        return true;
                    } catch (Throwable t) {}
                }
            }

        } catch (Throwable t) {
            LogE(TAG, "isCertificateInstalled: " + t.toString());
        }
        return false;
    }

    /**
     * Exports each certificate in the system CA store as PEM. Base64.DEFAULT wraps lines and ends
     * with a newline, so the end marker sits on its own line. An error stops the export and
     * returns the certificates already built.
     */
    public static String[] getDeviceCertificates() {
        List<String> buffer = new ArrayList<>();

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            if (null != keyStore) {
                keyStore.load(null, null);
                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    X509Certificate c1 = (X509Certificate)keyStore.getCertificate(aliases.nextElement());
                    StringBuilder b = new StringBuilder();
                    b.append(X509_PEM_BEGIN)
                            .append(Base64.encodeToString(c1.getEncoded(), Base64.DEFAULT))
                            .append(X509_PEM_END);
                    buffer.add(b.toString());
                }
            }

        } catch (Throwable t) {
            LogE(TAG, "getDeviceCertificates: " + t.toString());
        }

        return buffer.toArray(new String[0]);
    }

    /**
     * Goes through TrafficInterceptorManager with the stored context, in either process.
     */
    private static void enableSSLInspection(boolean enable) {
        LogD(TAG, "enableSSLInspection: " + enable);
        TrafficInterceptorManager.enableSSLInspection(getContext(), enable);
    }

    /**
     * Aborts without sending anything if ActivityManager is unavailable. For each installed
     * package, the UID is collected as a string and the package's background processes are killed;
     * a lookup failure skips that entry. toIntArray converts the UIDs to the int array
     * DnsResponder takes.
     */
    private static void setSSLInspectionApps(Context context, Collection<String> packages) {
        LogD(TAG, "setSSLInspectionApps call");
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == am) return;

        PackageManager pm = context.getPackageManager();

        List<String> uids = new ArrayList<>();

        for (String p : packages) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(p, 0);
                uids.add("" + applicationInfo.uid);
                LogD(TAG, "Added to SSL inspection " + p);
                am.killBackgroundProcesses(p);
            } catch (Throwable t) {
            }
        }

        DnsResponder.setSSLInspectionApplications(TrafficInterceptorManager.toIntArray(uids));
    }

    /**
     * Strips the PEM markers and Base64-decodes the rest. Empty input or any decode or parse error
     * gives null.
     */
    private static X509Certificate parseCertificate(String certText) {
        if (TextUtils.isEmpty(certText)) return null;
        certText = certText.replace(X509_PEM_BEGIN, "");
        certText = certText.replace(X509_PEM_END, "");
        X509Certificate cert;
        try {
            byte[] b = Base64.decode(certText, Base64.DEFAULT);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(b));
        } catch (Throwable t) {
            return null;
        }
        return cert;
    }

    /**
     * In the app process it throws before init and returns null while unbound. It returns an
     * install intent only when the CA exists and is not yet installed, otherwise null. The display
     * name is the CN value of the subject DN: "CN=Example Root, O=Org" splits into "CN=Example
     * Root" and " O=Org", and the first gives "Example Root". If no CN part exists, the fixed
     * fallback name is used.
     */
    public static Intent getCertificateInstallIntent(Context context) {
        synchronized (UrlReputationSdk.class) {
            if (!serviceProcess) {
                if (currentStatus.getState() == ProtectionStatus.FilterState.Not_Initialized) {
                    throw new IllegalStateException("init not called? currentStatus = " + currentStatus.toString());
                }
                if (!serviceProcess && mIRemoteService == null) {
                    LogE(TAG, "getCertificateInstallIntent: bind not finished");
                    return null;
                }
            }

            Pair<X509Certificate, Boolean> rootCA = getRootCAAndUpdateInstalledStatus();

            if (null != rootCA && !rootCA.second) {
                X509Certificate cert = rootCA.first;
                String commonName = "CP Root Certificate";
                String[] split = cert.getSubjectDN().toString().split(",");
                for (String s : split) {
                    if (s.contains("CN=")) {
                        commonName = s.trim().substring("CN=".length());
                        break;
                    }
                }

                Intent intent;
                try {
                    intent = KeyChain.createInstallIntent()
                            .putExtra(KeyChain.EXTRA_NAME, commonName)
                            .putExtra(KeyChain.EXTRA_CERTIFICATE, cert.getEncoded());
                } catch (Throwable t) {
                    LogE(TAG, "getCertificateInstallIntent: " + t.toString());
                    return null;
                }
                return intent;
            }

            return null;
        }
    }

    /**
     * Private app directory named urlr_sdk_log, which getDir creates if it is absent.
     */
    public static String getLogDir(Context context) {
        return context.getDir("urlr_sdk_log", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Client init for the app process; called in the service process, it hands over to the
     * service-process init. The status must leave Not_Initialized before ensureBinder, which
     * ignores calls made before init; the setters after it find a bind pending and only store
     * their values. Returns true when a bind is pending or connected.
     */
    public static boolean init(Context context,  String customerID, String apiKey, IUrlReputationSdkEvents handler, LogListener externalLogger,
                               String certificateCommonName, long suppressionTimeMinutes) {
        ProcessCleaner.cleanOldProcesses(context.getApplicationContext());

        synchronized (UrlReputationSdk.class) {
            UrlReputationSdk.setContext(context);
            if (currentStatus.getState() != ProtectionStatus.FilterState.Not_Initialized) {
                LogW(TAG, "init: Already initialized");
                return true;
            }
            final long startTime = System.currentTimeMillis();
            final String process = getProcessName();
            Log.d(TAG,"init started: app <" + ServerLogger.getVersion(context) + "> urlfLib <3.5.10.0-SNAPSHOT" +
                    "> process <" + process + ">");

            if (process.endsWith(PROCESS_NAME)) {
                return init(context, null, null, null);
            }
            serviceProcess = false;

            UrlReputationSdk.externalLogger = externalLogger;
            synchronized (currentStatusCS) {currentStatus = new ProtectionStatus(ProtectionStatus.FilterState.Not_Ready);}
            FileLogger.setLogDir(getLogDir(context));
            setClientHandler(handler);
            ensureBinder(true);

            if (!TextUtils.isEmpty(customerID)) setCustomerID(customerID);
            if (!TextUtils.isEmpty(apiKey)) setProductKey(apiKey);
            // Commas are replaced with the fullwidth '，' before the name is stored.
            // getCertificateInstallIntent splits the certificate subject on ASCII ',' only, so a
            // name containing an ASCII comma would be cut there.
            if (!TextUtils.isEmpty(certificateCommonName)) setCertificateCommonName(certificateCommonName.replace(',', '，'));

            setLocalizedCategories(context);

            // Converts minutes to milliseconds, e.g. 10 gives 600000. setBinder sends this value
            // to the service.
            suppressionTime = TimeUnit.MINUTES.toMillis(suppressionTimeMinutes);
            IntentFilter toClientFilter = new IntentFilter();
            toClientFilter.addAction(ACTION_LOOPBACK_EVENT);
            toClientFilter.addAction(ACTION_BLOCK_EVENT);
            toClientFilter.addAction(ACTION_REVOKED);
            toClientFilter.addAction(ACTION_ENTERPRISE_VPN_DISCONNECTED);
            toClientFilter.addAction(ACTION_NATIVE_LOAD_FAILED);
            toClientFilter.addAction(ACTION_START);
            toClientFilter.addAction(ACTION_ZP_CREATE);
            toClientFilter.addAction(ACTION_ZP_CLEAR);
            toClientFilter.addAction(ACTION_SET_MITMM_RESULT);
            toClientFilter.addAction(ACTION_MITMM_START_RESULT);
            toClientFilter.addAction(ACTION_MITMM_STATUS_RESULT);
            toClientFilter.addAction(ACTION_DISCONNECTED);
            toClientFilter.addAction(ACTION_TRUST_FAILED);
            // From API 33 the receiver is registered as not exported. Before that, it is guarded
            // by a permission scoped to this package name, so only senders holding that permission
            // reach it.
            if (Build.VERSION.SDK_INT >= RECEIVER_NOT_EXPORTED_MIN_SDK) {
                context.registerReceiver(ServiceToClientEvents, toClientFilter, RECEIVER_NOT_EXPORTED_FLAG);
            } else {
                context.registerReceiver(ServiceToClientEvents, toClientFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }

            // Forced, so the status becomes Ready only if the policy, IDs and binder are already
            // in place; otherwise it stays Not_Ready.
            updateReadyStatus(true);
            LogD(TAG,"init finished: " + (System.currentTimeMillis() - startTime) + " MS app <" + ServerLogger.getVersion(context) + "> urlfLib <3.5.10.0-SNAPSHOT> process <" + process + ">");
            synchronized (UrlReputationSdk.class) {
                return bindStarted || mIRemoteService != null;
            }
        }
    }

    /**
     * Reads an asset as text, joining lines with '\n' and dropping the final line break, so
     * "a\nb\n" gives "a\nb". Returns null when the asset cannot be read.
     */
    public static String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                if (isFirst) isFirst = false;
                else buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e(TAG, "Error opening asset " + name);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing asset " + name);
                }
            }
        }
        return null;
    }

    /**
     * Conditions, checked in order: no other app's always-on VPN, VPN consent already granted, and
     * customer ID and product key both set. If filtering is already on it returns true. The
     * enterprise watcher is unregistered first, and the exception when it was not registered is
     * swallowed. Status becomes Filtering once the service starts; the later ACTION_START
     * broadcast confirms or reverts it.
     */
    public static boolean start(Context context) {
        setContext(context);

        try {
            getContext().unregisterReceiver(enterpriseVPNDisconnectWatcher);
        }
        catch (Throwable t) {}

        if (NetworkUtils.isAlwaysOnVpnOtherApp(context)) {
            LogE(TAG, "start: other VPN is always on");
            return false;
        }

        try {
            android.content.Intent vpnIntent = VpnService.prepare(context);
            // A non-null intent means the user has not yet granted VPN consent; the host has to
            // run that intent before start can succeed.
            if (vpnIntent != null) {
                LogE(TAG, "start: VpnService.prepare WAS NOT CALLED");
                return false;
            }
        } catch (Throwable t) {
            LogE(TAG, "start: VpnService.prepare <" + t.toString() + ">");
            return false;
        }

        synchronized (UrlReputationSdk.class) {
            LogD(TAG, "start");
            if (currentStatus.getState() == ProtectionStatus.FilterState.Filtering) {
                LogW(TAG, "already started");
                return true;
            }
            if (getCustomerID() == null) {
                LogE(TAG, "getCustomerID() == null, status : " + currentStatus.toString());
                return false;
            }
            if (getProductKey() == null) {
                LogE(TAG, "getProductKey() == null, status : " + currentStatus.toString());
                return false;
            }

            final boolean started = TrafficInterceptorManager.startService(mContext);
            if (started) synchronized (currentStatusCS) {
                currentStatus = new ProtectionStatus(ProtectionStatus.FilterState.Filtering);
            }
            dumpStatus("start");
            return started;
        }
    }

    /**
     * Works only while Filtering. After a successful stop, the forced check sets the status to
     * Ready or Not_Ready.
     */
    public static boolean stop() {
        synchronized (UrlReputationSdk.class) {
            LogD(TAG, "stop");
            if (currentStatus.getState() != ProtectionStatus.FilterState.Filtering) {
                LogW(TAG, "stop: Not started, can't stop");
                return false;
            }
            final boolean stopped = TrafficInterceptorManager.stopService(mContext);
            if (stopped) {
                updateReadyStatus(true);
            }
            dumpStatus("stop");
            return stopped;
        }
    }

    /**
     * Stores the application context, so passing an Activity does not keep that Activity
     * referenced.
     */
    private static Context mContext = null;
    public static void setContext(Context context) {
        synchronized (UrlReputationSdk.class) {
            mContext = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        synchronized (UrlReputationSdk.class) {
            return mContext;
        }
    }

    /**
     * The listener set here is what the start, stop and status calls below require. Their results
     * come back as broadcasts that handleMitmAction delivers. ensureBinder starts a bind if needed
     * but does not wait for it.
     */
    public static void setupMitmMitigation(Context ctx, VpnGwConfiguration vpnGwConf, LoginLogDetails loginDetails, VpnStateListener mitmEventListener, char[] password) {
        setMitmEventListener(mitmEventListener);
        ensureBinder(false);
        TrafficInterceptorManager.setMitmMitigation(ctx, vpnGwConf, loginDetails, password);
    }

    public static void startMitmMitigation() {
        if (null == getMitmEventListener()) {
            LogW(TAG, "failed to get MitmM listener");
            return;
        }
        TrafficInterceptorManager.startMitmMitigation(getContext());
    }

    public static void stopMitmMitigation() {
        if (null == getMitmEventListener()) {
            LogW(TAG, "failed to get MitmM listener");
            return;
        }
        TrafficInterceptorManager.stopMitmMitigation(getContext());
    }

    public static void getMitmStatus() {
        if (null == getMitmEventListener()) {
            LogW(TAG, "failed to get MitmM listener");
            return;
        }
        TrafficInterceptorManager.getMitmMitigationStatus(getContext());
    }

    /**
     * Applies a JSON string of remote settings. Stuck detection values reset to defaults first; a
     * "stuck_detection" object turns detection on, so {"stuck_detection":{"interval":60}} sends
     * true, 60, 10 and 8 to the service. "urlr_loglevel" sets the log level, using 3 when the
     * value is not a number. Invalid JSON is logged, and nothing after the failing point is
     * applied.
     */
    public static void setCustomMetricsJSONString(String message) {
        LogD(TAG, "setCustomMetricsJSONString called");
        stuck_detection_on = false;
        time_to_wait_for_response = default_time_to_wait_for_response;
        interval = default_interval;
        num_of_failed_requests = default_num_of_failed_requests;
        try {
            JSONObject json = new JSONObject(message);
            if (json.has("stuck_detection")) {
                JSONObject stuckDetection = json.getJSONObject("stuck_detection");
                if (stuckDetection != null) {
                    stuck_detection_on = true;
                    time_to_wait_for_response = stuckDetection.optInt("time_to_wait_for_response", default_time_to_wait_for_response);
                    interval = stuckDetection.optInt("interval", default_interval);
                    num_of_failed_requests = stuckDetection.optInt("num_of_failed_requests", default_num_of_failed_requests);

                    try {
                        // A remote failure, including a missing binder, is swallowed; the values
                        // stay set locally.
                        mIRemoteService.setStuckDetection(stuck_detection_on, interval, num_of_failed_requests, time_to_wait_for_response);
                    } catch (Throwable t) {}
                }
            }

            if (json.has("urlr_loglevel")) {
                setLogLevel(json.optInt("urlr_loglevel", 3));
            }

            // The value is in seconds and is multiplied by 1000, so 1700000000 clears reputation
            // entries before 1700000000000 ms.
            if (json.has("clear_from_date_unix_epoch")) {
                long from = json.optLong("clear_from_date_unix_epoch", 0);
                LogD(TAG, "setCustomMetricsJSONString: clear_from_date_unix_epoch=" + from);
                clearReputationCacheBefore(from * 1000l);
            }
        } catch (Throwable t) {
            LogE(TAG, "setCustomMetricsJSONString: " + t.toString());
        }
    }
}
