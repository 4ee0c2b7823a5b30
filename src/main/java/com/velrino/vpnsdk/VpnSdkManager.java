/*
 * Runs an IPsec VPN tunnel next to URL-reputation traffic interception and moves device traffic
 * between the two. setupMitmMitigation initialises the VPN core, finds or saves a gateway
 * configuration and half-starts it with this object as listener. The core later reports the
 * negotiated tunnel through onConnected, which stores it and schedules re-authentication before it
 * expires. startMitmMitigation then routes traffic into that tunnel through the tunnel splitter,
 * and stopMitmMitigation hands traffic back to the interception stack. Call setTrafficIntMngr
 * first, because most paths use mTrafficIntMngr without a null check; mCurrentTunnelConf, mPipe
 * and mSecret are shared by all these paths.
 */
package com.velrino.vpnsdk;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.model.ActionResolver;
import com.velrino.urlrsdk.model.ConnectionState;
import com.velrino.vpnsdk.core.ConfigurationBuilder;
import com.velrino.vpnsdk.core.EventWrapper;
import com.velrino.vpnsdk.core.VpnCoreManager;
import com.velrino.vpnsdk.demuxer.TunnelSplitterManager;
import com.velrino.vpnsdk.dns.TrafficInterceptorManager;
import com.velrino.vpnsdk.interfaces.AuthCallbacks;
import com.velrino.vpnsdk.interfaces.ConnectedListener;
import com.velrino.vpnsdk.interfaces.LogListener;
import com.velrino.vpnsdk.interfaces.NetworkListener;
import com.velrino.vpnsdk.interfaces.RevokeListener;
import com.velrino.vpnsdk.interfaces.VpnStateListener;
import com.velrino.vpnsdk.log.LogController;
import com.velrino.vpnsdk.log.LogStreamReader;
import com.velrino.vpnsdk.model.LoginLogDetails;
import com.velrino.vpnsdk.model.LoginParameters;
import com.velrino.vpnsdk.model.RouteDestination;
import com.velrino.vpnsdk.model.SetupResult;
import com.velrino.vpnsdk.model.TunnelConfiguration;
import com.velrino.vpnsdk.model.TunnelType;
import com.velrino.vpnsdk.model.VpnConfiguration;
import com.velrino.vpnsdk.model.VpnGwConfiguration;
import com.velrino.vpnsdk.model.VpnStatus;
import com.velrino.vpnsdk.utils.AppExecutors;
import com.velrino.vpnsdk.utils.CrashDumpSender;
import com.velrino.vpnsdk.utils.CrashLogUtils;
import com.velrino.vpnsdk.utils.LoginParametersFactory;
import com.velrino.vpnsdk.utils.SecureCharSequence;

import java.util.EnumSet;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the fallback log sink, as the connected listener passed to halfStart and as the revoke
 * listener passed when the tunnel or splitter is established, so core and interceptor events come
 * back into this object.
 */
public class VpnSdkManager implements LogListener, ConnectedListener, RevokeListener {

    private static final String TAG = "VpnSdkManager";
    private final Context mContext;
    /**
     * Decides which components stop() shuts down and whether onConnected accepts a tunnel.
     */
    private final EnumSet<Mode> mModes;
    private final ActionResolver mActionResolver;
    private final VpnConfiguration mVpnConfiguration;
    private final AuthCallbacks mVpnCallbacks;

    private VpnCoreManager mVpnManager;
    private UUID mVpnId;
    private TrafficInterceptorManager mTrafficIntMngr;
    private TunnelSplitterManager mTunnelSplitterManager;
    /**
     * Last negotiated tunnel, set by onConnected, by a successful scheduled re-auth and by
     * stopMitmMitigation; its expiration is in seconds and is multiplied by 1000 wherever it is
     * compared with System.currentTimeMillis().
     */
    private TunnelConfiguration mCurrentTunnelConf;
    /**
     * Two descriptors created by the splitter and handed to the VPN core; it stays null until the
     * first fresh start, and stopMitmMitigation treats null as never started.
     */
    private int[] mPipe = null;
    private LoginParameters mLogParam;
    /**
     * Copy of the password kept so re-authentication can run later without asking the caller
     * again.
     */
    private SecureCharSequence mSecret;

    /**
     * Pending re-auth task, kept so stopAll can cancel it before the VPN is torn down.
     */
    private ScheduledFuture<?> mReauthFuture;

    /**
     * Scheduled re-auth step: it skips re-auth while the VPN reports CONNECTED. Otherwise it
     * re-authenticates with the stored secret and login parameters. Only a SUCCESS result replaces
     * the tunnel and schedules the next run, so a null or failed result ends the chain.
     */
    private Runnable reuath = new Runnable() {
        @Override
        public void run() {
            if (mVpnManager != null) {
                VpnStatus status = mVpnManager.getStatus(false);
                if (status.getStatus() == VpnStatus.Status.CONNECTED) {
                    UrlReputationSdk.LogW(TAG, "can't re-auth while under MITM attack");
                } else {
                    TunnelConfiguration tunnelConfiguration = mVpnManager.reAuth(mSecret.toCharArray(), mLogParam);
                    if (tunnelConfiguration != null) {
                        if (tunnelConfiguration.getStatus() == TunnelConfiguration.Status.SUCCESS) {
                            mCurrentTunnelConf = tunnelConfiguration;
                            scheduleReAuth();
                        }
                    }
                }
            } else {
                UrlReputationSdk.LogE(TAG, "In reauth, but no VpnCoreManager");
            }
        }
    };

    /**
     * Needs setTrafficIntMngr to have been called; the interceptor field is used directly.
     */
    public void addDnsChangeListener(NetworkListener l) {
        mTrafficIntMngr.addDnsChangeListener(l);
    }

    public boolean removeDnsChangeListener(NetworkListener l) {
        return mTrafficIntMngr.removeDnsChangeListener(l);
    }

    /**
     * Must come before setup, start, stop or any listener call, since those paths use this manager
     * directly.
     */
    public void setTrafficIntMngr(TrafficInterceptorManager trafficInterceptorManager) {
        mTrafficIntMngr = trafficInterceptorManager;
    }

    public enum Mode {
        TUNNEL,
        URLR,
    }

    public static class Builder {
        private final Context context;
        private EnumSet<Mode> modes;
        private ActionResolver actionResolver;
        private VpnConfiguration vpnConfiguration;
        private AuthCallbacks vpnCallbacks;
        private UUID vpnId;
        private LogListener logListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setModes(EnumSet<Mode> modes) {
            this.modes = modes;
            return this;
        }

        public Builder setActionResolver(ActionResolver actionResolver) {
            this.actionResolver = actionResolver;
            return this;
        }

        public Builder setVpnConfiguration(VpnConfiguration vpnConfiguration) {
            this.vpnConfiguration = vpnConfiguration;
            return this;
        }

        public Builder setVpnCallbacks(AuthCallbacks vpnCallbacks) {
            this.vpnCallbacks = vpnCallbacks;
            return this;
        }

        public Builder setVpnId(UUID vpnId) {
            this.vpnId = vpnId;
            return this;
        }

        public Builder setLogListener(LogListener logListener) {
            this.logListener = logListener;
            return this;
        }

        /**
         * Validation: modes are required. TUNNEL needs callbacks and needs the configuration and
         * id either both set or both unset; for example, a configuration without an id fails the
         * third check, and an id without a configuration fails the first. URLR needs an action
         * resolver. An empty mode set passes all checks.
         */
        public VpnSdkManager build() {
            if (modes == null) {
                throw new IllegalStateException("modes must be set");
            }

            if (modes.contains(Mode.TUNNEL)) {
                if (vpnConfiguration == null && vpnId != null) {
                    throw new IllegalStateException("VPN configuration must be set for TUNNEL mode");
                }

                if (vpnCallbacks == null) {
                    throw new IllegalStateException("VPN callbacks must be set for TUNNEL mode");
                }

                if (vpnId == null && vpnConfiguration != null) {
                    throw new IllegalStateException("VPN configuration id must be set for TUNNEL mode");
                }
            }

            if (modes.contains(Mode.URLR)) {
                if (actionResolver == null) {
                    throw new IllegalStateException("action resolver must be set for URLR mode");
                }
            }

            return new VpnSdkManager(context, modes, vpnConfiguration, vpnCallbacks, vpnId, actionResolver, logListener);
        }
    }

    /**
     * Sends SDK logging to the caller's listener, or to this object's onLog when none is given. It
     * then sets up native crash dumps and schedules the crash sender to run 2000 ms later.
     */
    private VpnSdkManager(Context context, EnumSet<Mode> modes, VpnConfiguration vpnConfiguration,
                          AuthCallbacks vpnCallbacks, UUID vpnId, ActionResolver actionResolver, LogListener logListener) {
        UrlReputationSdk.LogV(TAG, "created");
        mContext = context;
        mModes = modes;
        mVpnConfiguration = vpnConfiguration;
        mVpnCallbacks = vpnCallbacks;
        mVpnId = vpnId;
        mActionResolver = actionResolver;

        LogController.Init(mContext);
        if (logListener != null) {
            LogController.setLogListener(logListener);
        } else {
            LogController.setLogListener(this);
        }

        // Context.getDir creates the app-private directory if it does not exist, so the dump path
        // is ready before Breakpad starts.
        String dumpDirPath = mContext.getDir("crash_dump", Context.MODE_PRIVATE).getAbsolutePath();
        CrashLogUtils.initGoogleBreakpad(dumpDirPath);
        AppExecutors.scheduleDelayed(new CrashDumpSender.SendCrashTask(mContext), 2000);
    }

    /**
     * Returns INTERNAL_ERROR if the core cannot start, is already running or rejects the
     * callbacks. It reuses a stored configuration that matches gateway, port, fingerprint and CN,
     * or else builds and saves a new one. SUCCESS only means negotiation has started; the tunnel
     * arrives later through onConnected.
     */
    public synchronized SetupResult setupMitmMitigation(VpnGwConfiguration vpnGwConfiguration, LoginLogDetails logDetails,
                                                        VpnStateListener vpnStateListener, final char[] password) {

        if (!ensureVpn()) {
            UrlReputationSdk.LogE(TAG, "failed to initialize VPN");
            return SetupResult.INTERNAL_ERROR;
        }

        VpnStatus vpnStatus = mVpnManager.getStatus(false);
        VpnStatus.Status status = vpnStatus.getStatus();
        // A CONNECTED or RECONNECTING tunnel blocks a second setup, while DISCONNECTED and the
        // unconfigured states go on.
        if (status == VpnStatus.Status.CONNECTED || status == VpnStatus.Status.RECONNECTING) {
            UrlReputationSdk.LogW(TAG, "setupMitmMitigation(): already started");
            return SetupResult.INTERNAL_ERROR;
        }

        // register callbacks to lib
        if (!mVpnManager.registerCallbacks(new EventWrapper(vpnStateListener), mTrafficIntMngr)) {
            UrlReputationSdk.LogE(TAG, "failed to register VPN callbacks");
            return SetupResult.INTERNAL_ERROR;
        }

        // search for existing configuration with the same properties
        UUID vpnconfId = mVpnManager.getId(
                vpnGwConfiguration.GW, vpnGwConfiguration.port,
                vpnGwConfiguration.fingerprint, vpnGwConfiguration.CN);

        // add configuration
        if (vpnconfId == null) {
            // A new configuration is always IPsec with user/password legacy authentication. A
            // builder exception maps to CONFIGURATION_FAILED, and a null result maps to
            // SAVE_CONF_FAILED.
            ConfigurationBuilder confBuilder = mVpnManager.getConfigurationBuilder();
            VpnConfiguration vpnConf = null;
            try {
                vpnConf = confBuilder
                        .setHost(vpnGwConfiguration.GW)
                        .setPort(vpnGwConfiguration.port)
                        .setTunnelType(TunnelType.IPSEC)
                        .setFingerprint(vpnGwConfiguration.fingerprint)
                        .setCn(vpnGwConfiguration.CN)
                        .setLegacyAuthMethod(VpnConfiguration.LegacyAuthMethod.UserPassword)
                        .setUser(vpnGwConfiguration.user)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
                UrlReputationSdk.LogE(TAG, "failed to create configuration");
                return SetupResult.CONFIGURATION_FAILED;
            }
            if (vpnConf == null) {
                UrlReputationSdk.LogE(TAG, "failed to add configuration");
                return SetupResult.SAVE_CONF_FAILED;
            }
            // The id returned by the core becomes the id that halfStart uses below.
            vpnconfId = mVpnManager.addConfiguration(vpnConf);
        }

        mLogParam = LoginParametersFactory.createLoginParameters(
                mContext,
                logDetails.client_name,
                logDetails.client_version,
                logDetails.client_build,
                logDetails.device_id);

        // The wrapped copy is stored for later reAuth calls, and the raw array still goes to
        // halfStart.
        mSecret = new SecureCharSequence(password);

        // Passing this as the listener is what makes onConnected receive the negotiated tunnel.
        if (!mVpnManager.halfStart(vpnconfId, mLogParam, password, this)) {
            UrlReputationSdk.LogE(TAG, "halfStart() failed");
            return SetupResult.NEGOTIATION_FAILED;
        }

        return SetupResult.SUCCESS;
    }

    /**
     * Needs a tunnel from onConnected or from re-auth that has not yet expired. It has two routes.
     * If the splitter is already running with everything routed to the stack, which is the state
     * stopMitmMitigation leaves, it re-routes through the VPN on the existing pipe. Otherwise it
     * builds a new pipe and splitter.
     */
    public synchronized boolean startMitmMitigation() {
        if (mCurrentTunnelConf == null) {
            UrlReputationSdk.LogW(TAG, "startMitmMitigation() called but we don't have tunnel configuration");
            return false;
        }

        // Expiration is in seconds: an expiration of 1000 becomes 1,000,000 ms, and a current time
        // at or past that rejects the start.
        if (System.currentTimeMillis() >= (mCurrentTunnelConf.getExpiration() * 1000L)) {
            UrlReputationSdk.LogE(TAG, "startMitmMitigation() called, but tunnel expired");
            return false;
        }

        // The VPN tun must be established and routed before the core restarts on the kept pipe. If
        // the core fails, restoreUrlr puts traffic back on the stack. On success the new
        // descriptor goes to the splitter, and the routing result is returned.
        if (mTunnelSplitterManager.isStarted() && mTunnelSplitterManager.isRoutedToStack()) {
            mTunnelSplitterManager.forceStop();

            ParcelFileDescriptor tunfd = mTrafficIntMngr.establishWithVpn(mCurrentTunnelConf, this);
            boolean ok = mTunnelSplitterManager.routeWithVpn();

            int res = mVpnManager.startTunnel(mPipe, mContext);
            if (res != 0) {
                UrlReputationSdk.LogE(TAG, "startTunnel() failed");
                restoreUrlr();
                return false;
            }

            mTunnelSplitterManager.setTunFd(tunfd);

            return ok;

        } else {
            // The interceptor is stopped before the splitter takes over tunnel setup.
            if (mTrafficIntMngr.isStarted()) {
                mTrafficIntMngr.stop(mContext);
            }

            mPipe = mTunnelSplitterManager.startTunnel(mCurrentTunnelConf, this);
            // Anything other than exactly two descriptors counts as a failed start.
            if (mPipe == null || mPipe.length != 2) {
                UrlReputationSdk.LogE(TAG, "TunnelSplitter initialization failed");
                return false;
            }

            int res = mVpnManager.startTunnel(mPipe, mContext);
            if (res != 0) {
                UrlReputationSdk.LogE(TAG, "startTunnel() failed");
                return false;
            }

            // The routes are copied into an array and passed with the full-tunnel flag, so the
            // splitter knows which destinations to send into the VPN.
            return mTunnelSplitterManager.startSplitter(
                    (RouteDestination[]) mCurrentTunnelConf.getRoutes().toArray(new RouteDestination[0]),
                    mCurrentTunnelConf.isFullTunnel());
        }
    }

    /**
     * Works only after a fresh start (pipe present) while the splitter runs. It stops the
     * splitter, returns traffic to the interception stack and disconnects the VPN. It then
     * re-authenticates at once so a new tunnel is stored for the next start; a null result leaves
     * mCurrentTunnelConf null, so the next start returns false.
     */
    public synchronized boolean stopMitmMitigation() {
        UrlReputationSdk.LogD(TAG, "stopMitmMitigation()");

        if (mPipe == null) {
            UrlReputationSdk.LogW(TAG, "stopMitmMitigation: no pipe");
            return false;
        }

        if (!mTunnelSplitterManager.isStarted()) {
            UrlReputationSdk.LogW(TAG, "stopMitmMitigation: not started");
            return false;
        }

        mTunnelSplitterManager.forceStop();

        // give control to urlr
        boolean ok = restoreUrlr();
        mVpnManager.disconnect();
        mCurrentTunnelConf = mVpnManager.reAuth(mSecret.toCharArray(), mLogParam);

        return ok;
    }

    /**
     * Maps core states onto the URL-reputation SDK's states; both unconfigured core states, and a
     * missing core, report NOT_CONFIGURED.
     */
    public ConnectionState getMitmMitigationStatus() {
        if (mVpnManager == null) {
            return ConnectionState.NOT_CONFIGURED;
        }

        VpnStatus status = mVpnManager.getStatus(false);
        switch (status.getStatus()) {
            case NOT_INITIALIZED:
                return ConnectionState.NOT_CONFIGURED;
            case NOT_CONFIGURED:
                return ConnectionState.NOT_CONFIGURED;
            case DISCONNECTED:
                return ConnectionState.NOT_STARTED;
            case CONNECTED:
                return ConnectionState.STARTED;
            case RECONNECTING:
                return ConnectionState.RECONNECTING;
        }
        // Used for any status the switch does not handle.
        return ConnectionState.NOT_CONFIGURED;
    }

    public int getLogLevel() {
        return LogController.getLogLevel();
    }

    public void setLogLevel(int loglevel) {
        LogController.setLogLevel(loglevel);
    }

    /**
     * A single TUNNEL mode stops only the VPN, and a single URLR mode stops only the interception
     * service; two modes, or none, stop everything.
     */
    public boolean stop() {
        if (mModes.size() == 1) {
            if (mModes.contains(Mode.TUNNEL)) {
                return stopVpn();
            } else {
                return stopUrlr();
            }
        } else {
            return stopAll();
        }
    }

    /**
     * Levels 1 to 5 map from error down to verbose; any other level is dropped without logging.
     */
    @Override
    public void onLog(int level, String msg) {
        switch (level) {
            case 1:
                Log.e("onLog", msg);
                break;
            case 2:
                Log.w("onLog", msg);
                break;
            case 3:
                Log.i("onLog", msg);
                break;
            case 4:
                Log.d("onLog", msg);
                break;
            case 5:
                Log.v("onLog", msg);
                break;
        }
    }

    /**
     * Stores the tunnel even when the mode check fails. In URLR mode it creates the splitter
     * lazily and schedules re-auth only for a SUCCESS tunnel. The return value tells the core
     * whether the tunnel was accepted, which happens only when URLR mode is set.
     */
    @Override
    public boolean onConnected(TunnelConfiguration tunnelConfiguration) {
        UrlReputationSdk.LogV(TAG, "onConnected()");
        mCurrentTunnelConf = tunnelConfiguration;

        if (mModes.contains(Mode.URLR)) {
            if (mTunnelSplitterManager == null) {
                mTunnelSplitterManager = new TunnelSplitterManager(mContext, mTrafficIntMngr);
            }
            if (mCurrentTunnelConf != null && mCurrentTunnelConf.getStatus() == TunnelConfiguration.Status.SUCCESS) {
                scheduleReAuth();
            } else {
                UrlReputationSdk.LogE(TAG, "failed to initialize TunnelSplitter");
            }

            return true;

        } else {
            return false;
        }
    }

    @Override
    public void onError() {
        UrlReputationSdk.LogD(TAG, "onError()");

        // The connected id is read before stopAll, because stopAll stops the VPN core.
        UUID current = (mVpnManager != null) ? mVpnManager.getConnectedId() : null;

        stopAll();

        // While the stored tunnel is still valid, the interception service is not restarted;
        // mitigation is restarted only if a VPN was connected when the error came. With no tunnel,
        // or an expired one, plain interception is started instead.
        boolean go = true;
        if (mCurrentTunnelConf != null) {
            if (mCurrentTunnelConf.getExpiration() * 1000L > System.currentTimeMillis()) {
                if (current != null) {
                    startMitmMitigation();
                }

                go = false;
            }
        }

        if (go) {
            TrafficInterceptorManager.startService(mContext);
        }
    }

    /**
     * Everything is shut down first, and then the revocation broadcast tells the app.
     */
    @Override
    public void onRevoke() {
        UrlReputationSdk.LogD(TAG, "onRevoke()");

        stopAll();

        UrlReputationSdk.getContext().sendBroadcast(
                new Intent("com.velrino.urlrsdk.ACTION_REVOKED"));
    }

    //region Private methods

    private boolean restoreUrlr() {
        // give control to urlr-sdk
        ParcelFileDescriptor tunfd = mTrafficIntMngr.restoreTun();

        // The interceptor's tun descriptor is taken back before routing switches to the stack, and
        // then it is given to the splitter, so traffic has a descriptor to use after the switch.
        boolean ok = mTunnelSplitterManager.routeAllToStack();
        mTunnelSplitterManager.setTunFd(tunfd);

        return ok;
    }

    /**
     * The core is created and initialised once. Its native log stream is read only when init
     * succeeds.
     */
    private boolean ensureVpn() {
        if (mVpnManager == null) {
            mVpnManager = new VpnCoreManager();
            boolean ok = mVpnManager.init();
            if (ok) {
                LogStreamReader.startReading(mVpnManager.getLogStream());
            }

            return ok;
        }

        return true;
    }

    /**
     * With no core created there is nothing to stop, so this counts as success.
     */
    private boolean stopVpn() {
        if (mVpnManager == null) {
            return true;
        }

        return mVpnManager.stop();
    }

    private boolean stopUrlr() {
        return TrafficInterceptorManager.stopService(mContext);
    }

    /**
     * Returns true when the splitter was never created, as stopVpn does for the core.
     */
    private boolean stopTunnelSplitter() {
        if (mTunnelSplitterManager == null) {
            return true;
        }

        return mTunnelSplitterManager.stop();
    }

    /**
     * The pending re-auth is cancelled first so it cannot run against a core that is being
     * stopped. All three stops run even if an earlier one fails, and success requires all of them.
     */
    private boolean stopAll() {
        if (mReauthFuture != null) {
            mReauthFuture.cancel(true);
            mReauthFuture = null;
        }

        boolean okSplitter = stopTunnelSplitter();
        boolean okVpn = stopVpn();
        boolean okUrlr = stopUrlr();

        return okSplitter && okVpn && okUrlr;
    }

    /**
     * Aims to re-authenticate five minutes before expiry. With 3600 s left the delay is 3300 s.
     * With 200 s left it falls back to 5 s before expiry, giving 195 s. With 3 s left the result
     * is -2, which is raised to 1 s.
     */
    private void scheduleReAuth() {
        if (mCurrentTunnelConf != null && mCurrentTunnelConf.getStatus() == TunnelConfiguration.Status.SUCCESS) {
            long seconds = (mCurrentTunnelConf.getExpiration() * 1000L - System.currentTimeMillis()) / 1000L;

            long delay;
            if (seconds > TimeUnit.MINUTES.toSeconds(5)) {
                delay = seconds - TimeUnit.MINUTES.toSeconds(5);
            } else {
                delay = seconds - 5;
                if (delay < 0) {
                    delay = 1;
                }
            }

            UrlReputationSdk.LogV(TAG, String.format(Locale.US, "scheduling re-authentication in %d seconds", delay));
            // The delay is converted to milliseconds. Assigning the new future replaces the
            // earlier reference, which stopAll would otherwise cancel.
            mReauthFuture = AppExecutors.scheduleDelayed(reuath, delay * 1000);
        }
    }
    //endregion
}
