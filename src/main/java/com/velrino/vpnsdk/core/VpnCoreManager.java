/*
 * Runs the VPN session lifecycle. It initializes the native library and its log stream, stores
 * configurations under random UUIDs, authenticates with halfStart, and starts the tunnel on
 * caller-supplied descriptors. registerCallbacks creates the NemoFacade with this object as its
 * AuthCallbacks, so native callbacks pass through here and are forwarded to the upstream callbacks
 * or answered with defaults. The usual order is init, registerCallbacks, addConfiguration,
 * halfStart, then startTunnel. Connectivity events move the state from CONNECTED to RECONNECTING,
 * and a later usable non-P2P network triggers renegotiate. mState is volatile for unlocked reads
 * and is written under mStateLock.
 */
package com.velrino.vpnsdk.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ParcelFileDescriptor;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.vpnsdk.dns.ConnectivityReceiver;
import com.velrino.vpnsdk.interfaces.AuthCallbacks;
import com.velrino.vpnsdk.interfaces.ConnectedListener;
import com.velrino.vpnsdk.interfaces.NetworkListener;
import com.velrino.vpnsdk.interfaces.SocketProtector;
import com.velrino.vpnsdk.model.AuthRealm;
import com.velrino.vpnsdk.model.CccStatus;
import com.velrino.vpnsdk.model.CertificateResult;
import com.velrino.vpnsdk.model.LoginParameters;
import com.velrino.vpnsdk.model.TunnelConfiguration;
import com.velrino.vpnsdk.model.VerifyResult;
import com.velrino.vpnsdk.model.VpnConfiguration;
import com.velrino.vpnsdk.model.VpnStatus;
import com.velrino.vpnsdk.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VpnCoreManager implements NetworkListener, AuthCallbacks {

    /**
     * Guards the configuration map and also the one-time native initialization in init().
     */
    private final Object mKnownConfigurationsLock = new Object();
    /**
     * Reports network events back to this object through the NetworkListener methods. It is
     * registered only after a tunnel starts successfully, and unregistered in stop().
     */
    private final ConnectivityReceiver mReceiver = new ConnectivityReceiver(this);
    /**
     * Null until init(); every configuration method throws "not initialized" while it is null.
     */
    private Map<UUID, VpnConfiguration> mKnownConfigurations;
    private volatile VpnStatus.Status mState = VpnStatus.Status.NOT_INITIALIZED;
    private final Object mStateLock = new Object();
    /**
     * Set only by halfStart after a successful connect; reAuth and renegotiate look up the
     * configuration through it.
     */
    private UUID mConnectedId = null;
    private InputStream mLogStream = null;
    /**
     * Kept from halfStart so renegotiate can hand the new tunnel configuration to the same
     * listener.
     */
    private ConnectedListener mConnectListener;
    private NemoFacade mNemoFacade;
    /**
     * Null before registerCallbacks and after stop(), in which case each callback returns its
     * default.
     */
    private AuthCallbacks upstream;
    private static final String TAG = "VpnCoreManager";


    public boolean init() {
        synchronized (mKnownConfigurationsLock) {
            // Native initialization runs once, because mLogStream stays non-null afterwards.
            if (mLogStream == null) {
                int[] nemo_tunnel = new int[2];

                NemoFacade.initLib(nemo_tunnel);
                // Descriptor 0 of the pair becomes the log stream; closing the stream closes that
                // descriptor.
                mLogStream = new ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.adoptFd(nemo_tunnel[0]));
                NemoFacade.setLogLevel(4);
            }
        }


        // A fresh map replaces any earlier one, so configurations added before a repeated init()
        // are dropped and the state is derived from an empty map.
        mKnownConfigurations = new HashMap<>();

        if (mKnownConfigurations.isEmpty()) {
            synchronized (mStateLock) {
                mState = VpnStatus.Status.NOT_CONFIGURED;
            }
        } else {
            synchronized (mStateLock) {
                mState = VpnStatus.Status.DISCONNECTED;
            }
        }
        return true;
    }

    public InputStream getLogStream() {
        return mLogStream;
    }

    public ConfigurationBuilder getConfigurationBuilder() {
        // The builder shares this facade, so its verify and trust calls go through this manager's
        // callbacks.
        if (mNemoFacade == null)
            throw new IllegalStateException("must call registerCallbacks() before calling getConfigurationBuilder()");

        return new ConfigurationBuilder(mNemoFacade);
    }

    public UUID addConfiguration(VpnConfiguration config) {
        if (mKnownConfigurations == null)
            throw new IllegalStateException("not initialized");

        // Each call gets a new random id, so adding the same configuration twice yields two ids.
        UUID id = UUID.randomUUID();
        synchronized (mKnownConfigurationsLock) {
            mKnownConfigurations.put(id, config);
        }
        // The first added configuration moves NOT_CONFIGURED to DISCONNECTED so that halfStart can
        // accept it.
        if (mState == VpnStatus.Status.NOT_CONFIGURED) {
            synchronized (mStateLock) {
                mState = VpnStatus.Status.DISCONNECTED;
            }
        }
        return id;
    }

    public VpnConfiguration getConfiguration(UUID id) {
        if (mKnownConfigurations == null)
            throw new IllegalStateException("not initialized");
        synchronized (mKnownConfigurationsLock) {
            return mKnownConfigurations.get(id);
        }
    }

    public Collection<VpnConfiguration> getConfigurations() {
        if (mKnownConfigurations == null)
            throw new IllegalStateException("not initialized");
        synchronized (mKnownConfigurationsLock) {
            // The result is a read-only view backed by the live map, so later additions and
            // removals show through it.
            return Collections.unmodifiableCollection(mKnownConfigurations.values());
        }
    }

    public boolean delConfiguration(UUID id) {
        if (mKnownConfigurations == null)
            throw new IllegalStateException("not initialized");

        // The active configuration cannot be removed while CONNECTED or RECONNECTING, because
        // reAuth and renegotiate still look it up.
        if ((mState == VpnStatus.Status.CONNECTED || mState == VpnStatus.Status.RECONNECTING) && id.equals(mConnectedId))
            throw new IllegalStateException("can't delete connected configuration");

        boolean rv;
        synchronized (mKnownConfigurationsLock) {
            rv = mKnownConfigurations.remove(id) != null;
        }
        // Removing the last configuration while DISCONNECTED returns the manager to
        // NOT_CONFIGURED.
        if (mState == VpnStatus.Status.DISCONNECTED && mKnownConfigurations.isEmpty()) {
            synchronized (mStateLock) {
                mState = VpnStatus.Status.NOT_CONFIGURED;
            }
        }
        return rv;
    }

    /**
     * Host, fingerprint and CN compare without case, and the port compares exactly. A
     * configuration built without a port stores 443, so pass 443, not 0. With duplicate matches,
     * HashMap order decides which id comes back.
     */
    public UUID getId(String host, int port, String fingerprint, String cn) {
        if (mKnownConfigurations == null)
            throw new IllegalStateException("not initialized");

        synchronized (mKnownConfigurationsLock) {
            if (!mKnownConfigurations.isEmpty())
                for (Map.Entry<UUID, VpnConfiguration> e : mKnownConfigurations.entrySet()) {
                    VpnConfiguration vpnConfiguration = e.getValue();

                    if (vpnConfiguration.getHost().equalsIgnoreCase(host) &&
                            vpnConfiguration.getPort() == port && (vpnConfiguration.getFingerprint().equalsIgnoreCase(fingerprint)) &&
                            (vpnConfiguration.getCN().equalsIgnoreCase(cn)))
                        return e.getKey();
                }
        }
        return null;
    }

    /**
     * Matching relies on VpnConfiguration.equals, and the first match in map order wins.
     */
    public UUID getId(VpnConfiguration cfg) {
        if (mKnownConfigurations == null)
            throw new IllegalStateException("not initialized");
        synchronized (mKnownConfigurationsLock) {
            for (Map.Entry<UUID, VpnConfiguration> e : mKnownConfigurations.entrySet())
                if (e.getValue().equals(cfg))
                    return e.getKey();
        }
        return null;
    }

    public UUID getConnectedId() {
        return mConnectedId;
    }

    public boolean registerCallbacks(AuthCallbacks cb, SocketProtector socketProtector) {
        upstream = cb;
        // Each call builds a new facade that replaces the previous one; the result is always true.
        mNemoFacade = new NemoFacade(this, socketProtector);
        return true;
    }

    public boolean halfStart(UUID id, LoginParameters loginParameters, char[] secret, ConnectedListener listener) {
        if (mNemoFacade == null)
            throw new IllegalStateException("must call registerCallbacks() before start()");
        VpnConfiguration vpnConfiguration = mKnownConfigurations.get(id);
        if (vpnConfiguration == null)
            throw new IllegalArgumentException("id not in known configuration");

        // Only DISCONNECTED is accepted, so a manager that is not configured, connected or
        // reconnecting cannot start.
        if (mState != VpnStatus.Status.DISCONNECTED)
            throw new IllegalStateException("state is " + mState.name());

        mConnectListener = listener;
        TunnelConfiguration tunnelConfiguration = mNemoFacade.connect(vpnConfiguration, loginParameters, secret);
        // A failed connect leaves the state DISCONNECTED and the connected id unchanged.
        if (tunnelConfiguration == null) {
            synchronized (mStateLock) {
                mState = VpnStatus.Status.DISCONNECTED;
            }
            return false;
        }
        mConnectedId = id;

        // The state stays DISCONNECTED here; it becomes CONNECTED only when startTunnel succeeds.
        return listener.onConnected(tunnelConfiguration);
    }

    /**
     * Returns the native start code, where 0 means success. The connectivity receiver is
     * registered only on success, using the caller's context.
     */
    public int startTunnel(int[] fds, Context context) {
        if (fds.length != 2)
            throw new IllegalArgumentException("must supply two file descriptors");

        if (fds[0] < 1 || fds[1] < 1)
            throw new IllegalArgumentException("must supply valid file descriptors");

        int ret = startNemoTunnel(fds);
        if (ret == 0) {
            context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        return ret;
    }

    /**
     * Returns true at once if no facade exists, and skips disconnect and signout when the state is
     * DISCONNECTED. Clearing upstream
     * makes later native callbacks return defaults. Unregister errors are ignored, for example
     * when the receiver was never registered.
     */
    public boolean stop() {
        UrlReputationSdk.LogV(TAG, "stop");

        if (mNemoFacade == null)
            return true;
        if (mState != VpnStatus.Status.DISCONNECTED) {
            mNemoFacade.disconnect();
            mNemoFacade.signout();
        }
        upstream = null;
        synchronized (mStateLock) {
            mState = VpnStatus.Status.DISCONNECTED;
        }
        try {
            // Uses the SDK's stored context, not the context passed to startTunnel, to unregister
            // the receiver.
            UrlReputationSdk.getContext().unregisterReceiver(mReceiver);
        } catch (Throwable ignored) {
        }
        return true;
    }


    public void disconnect() {
        // Only CONNECTED is handled; RECONNECTING and other states are left as they are, with a
        // warning.
        if (mState != VpnStatus.Status.CONNECTED) {
            UrlReputationSdk.LogW(TAG, "disconnected called, but we're not CONNECTED");
            return;
        }
        mNemoFacade.disconnect();
        mNemoFacade.signout();
        synchronized (mStateLock) {
            mState = VpnStatus.Status.DISCONNECTED;
        }
    }

    /**
     * Refused with null while CONNECTED. Otherwise it signs out and connects again with the last
     * connected configuration and the new secret. The state is not changed, and the new tunnel
     * configuration is returned to the caller.
     */
    public TunnelConfiguration reAuth(char[] secret, LoginParameters loginParameters) {
        UrlReputationSdk.LogV(TAG, "reAuth called");
        if (mState == VpnStatus.Status.CONNECTED) {
            UrlReputationSdk.LogW(TAG, "reAuth called, but we're CONNECTED");
            return null;
        }
        if (secret.length == 0)
            throw new IllegalArgumentException("secret must not be empty");

        if (mNemoFacade == null)
            throw new IllegalStateException("not initialized");
        mNemoFacade.signout();
        return mNemoFacade.connect(getConfiguration(mConnectedId), loginParameters, secret);
    }

    public VpnStatus getStatus(boolean collect) {
        if (mState != VpnStatus.Status.CONNECTED) {
            return new VpnStatus(mState, null);
        }
        // Native status is collected only when connected and requested; every other case returns
        // the state alone.
        if (collect) {
            return new VpnStatus(mState, mNemoFacade.getStatus());
        } else {
            return new VpnStatus(mState, null);
        }
    }

    /**
     * Reached from onNetworkChange while RECONNECTING. The facade's reconnect result, which may be
     * null, is passed unchanged to the stored listener. Without a listener, the state stays
     * RECONNECTING.
     */
    private void renegotiate() {
        VpnConfiguration vpnConfiguration = mKnownConfigurations.get(mConnectedId);
        if (vpnConfiguration == null)
            throw new IllegalArgumentException("id not in known configuration");

        if (mState != VpnStatus.Status.RECONNECTING)
            throw new IllegalStateException("state is " + mState.name());

        TunnelConfiguration tunnelConfiguration = mNemoFacade.reconnect();

        if (mConnectListener != null) {
            synchronized (mStateLock) {
                // The state returns to DISCONNECTED before the listener runs, so a following
                // startTunnel works from that state.
                mState = VpnStatus.Status.DISCONNECTED;
            }
            mConnectListener.onConnected(tunnelConfiguration);
        }
    }

    private int startNemoTunnel(int[] fds) {
        // The descriptors are passed in swapped order: fds[1] first, then fds[0].
        int ret = mNemoFacade.tunnelStart(fds[1], fds[0]);
        if (ret == 0) {
            synchronized (mStateLock) {
                mState = VpnStatus.Status.CONNECTED;
            }
        } else {
            synchronized (mStateLock) {
                mState = VpnStatus.Status.DISCONNECTED;
            }
        }
        return ret;
    }

    @Override
    public void onDnsChanged(List<String> dnsServers) {
        // ignored
    }
    @Override
    public boolean isConnected() {
        // Always reports not connected, whatever the tunnel state.
        return false;
    }

    @Override
    public boolean haveNetworkState() {
        return false;
    }

    @Override
    public void onCaptivePortalDetected() {

    }

    @Override
    public void onP2PWifiConnected() {
        UrlReputationSdk.LogD(TAG, "P2P WiFi");
        // Only a CONNECTED session reacts. The state switch and the facade disconnect happen under
        // one lock, so a waiting state write cannot land between them.
        if (mState == VpnStatus.Status.CONNECTED) {
            synchronized (mStateLock) {
                mState = VpnStatus.Status.RECONNECTING;
                mNemoFacade.disconnect();
            }
        }
    }

    @Override
    public void onConnectionLost() {
        UrlReputationSdk.LogD(TAG, "connection lost");
        // Same transition as for P2P WiFi; onNetworkChange later decides whether to renegotiate.
        if (mState == VpnStatus.Status.CONNECTED) {
            synchronized (mStateLock) {
                mState = VpnStatus.Status.RECONNECTING;
                mNemoFacade.disconnect();
            }
        }
    }

    @Override
    public void onNetworkChange(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            UrlReputationSdk.LogE(TAG, "onNetworkChange(): failed to get ConnectivityManager");
            return;
        }

        UrlReputationSdk.LogD(TAG, "onNetworkChange() state=" + mState.toString());
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

        // Renegotiation needs all three conditions: an active network that is connected or
        // connecting, a RECONNECTING state, and a network that is not P2P WiFi. A P2P network
        // keeps the session waiting.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && mState == VpnStatus.Status.RECONNECTING) {
            if (!Utils.isP2PWifiConnection(connMgr, activeNetworkInfo)) {
                renegotiate();
            }
        }
    }

    @Override
    public char[] challenge_response_cb(String s, int i) {
        if (upstream != null)
            return upstream.challenge_response_cb(s, i);
        // Each callback below forwards to upstream when it is set, otherwise it returns an empty
        // array, false or null.
        return new char[0];
    }

    @Override
    public byte[] get_cert_cb() {
        if (upstream != null)
            return upstream.get_cert_cb();
        return new byte[0];
    }

    @Override
    public byte[] sign_msg_cb(byte[] bytes) {
        if (upstream != null)
            return upstream.sign_msg_cb(bytes);
        return new byte[0];
    }

    @Override
    public boolean realms_changed_cb(CccStatus cccStatus, String s, ArrayList<AuthRealm> arrayList) {
        if (upstream != null)
            return upstream.realms_changed_cb(cccStatus, s, arrayList);
        return false;
    }

    @Override
    public void upgrade_cb(int i, String s, String s1) {
        if (upstream != null)
            upstream.upgrade_cb(i, s, s1);
    }

    @Override
    public boolean policy_cb(boolean b, boolean b1, int i, int i1) {
        if (upstream != null)
            return upstream.policy_cb(b, b1, i, i1);
        // Without upstream the policy is declined, unlike EventWrapper, which accepts every
        // policy.
        return false;
    }

    @Override
    public void disconnected_cb() {
        synchronized (mStateLock) {
            // Any native disconnect moves the state to RECONNECTING, even from DISCONNECTED,
            // before upstream is told.
            mState = VpnStatus.Status.RECONNECTING;
        }
        if (upstream != null)
            upstream.disconnected_cb();
    }

    @Override
    public boolean askForTrust(VerifyResult verifyResult) {
        if (upstream != null)
            return upstream.askForTrust(verifyResult);
        // Without upstream, trust is refused, so ConfigurationBuilder.build returns null on a CN
        // mismatch whose chain check fails.
        return false;
    }

    @Override
    public String newCertificate(CertificateResult certificateResult) {
        if (upstream != null)
            return upstream.newCertificate(certificateResult);
        return null;
    }
}
