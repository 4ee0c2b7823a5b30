/*
 * Builds four pipes and a VPN tun descriptor, then lets a native splitter move traffic between the
 * tun descriptor, pipe ends held by the caller and pipe ends held by the traffic interceptor. The
 * constructor runs nativeInit. startTunnel must return a non-empty array before startSplitter can
 * succeed. stop, or a second startTunnel, tears everything down through doStop. The pipe arrays
 * and tunFd are shared fields filled by startTunnel and read by startSplitter and by both cleanup
 * paths.
 */
package com.velrino.vpnsdk.demuxer;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Keep;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.vpnsdk.dns.TrafficInterceptorManager;
import com.velrino.vpnsdk.interfaces.RevokeListener;
import com.velrino.vpnsdk.model.DnsParams;
import com.velrino.vpnsdk.model.RouteDestination;
import com.velrino.vpnsdk.model.TunnelConfiguration;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class TunnelSplitterManager {
    private static final String logTag = "TunnelSplitterManager";
    /**
     * OUT_INDEX equals READ_INDEX and IN_INDEX equals WRITE_INDEX, so both pairs of names pick the
     * same two slots of a pipe array.
     */
    private static final int OUT_INDEX = 0;
    private static final int IN_INDEX = 1;
    private static final int READ_INDEX = 0;
    private static final int WRITE_INDEX = 1;

    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean routedToStack = new AtomicBoolean();
    private Context context;
    private TrafficInterceptorManager interceptorManager;
    private int[] vpnReadPipe;
    private int[] vpnWritePipe;
    private int[] stackReadPipe;
    private int[] stackWritePipe;
    private ParcelFileDescriptor tunFd;

    @Keep
    private int id;

    public TunnelSplitterManager(Context context, TrafficInterceptorManager interceptorManager) {
        this.context = context;
        this.interceptorManager = interceptorManager;
        nativeInit();

    }

    /**
     * Returns {write end of vpnReadPipe, read end of vpnWritePipe} for the caller, or an empty
     * array when a pipe, the VPN or the interceptor fails.
     */
    public int[] startTunnel(TunnelConfiguration config, RevokeListener revokeListener) {

        // A running splitter is stopped first, which closes its old tun descriptor and pipes
        // before new arrays replace the fields.
        if (started.get())
            doStop();

        // Slot 0 stays 0 until createPipe fills it; the cleanup below and startSplitter treat 0
        // there as no pipe.
        vpnReadPipe = new int[2];
        vpnReadPipe[READ_INDEX] = 0;

        vpnWritePipe = new int[2];
        vpnWritePipe[READ_INDEX] = 0;

        stackReadPipe = new int[2];
        stackReadPipe[READ_INDEX] = 0;

        stackWritePipe = new int[2];
        stackWritePipe[READ_INDEX] = 0;
        if (!createPipe(vpnReadPipe)) {
            UrlReputationSdk.LogE(logTag, "failed to create vpn read pipe");
            return new int[0];
        }

        if (!createPipe(vpnWritePipe)) {
            UrlReputationSdk.LogE(logTag, "failed to create vpn write pipe");
            return new int[0];
        }

        if (!createPipe(stackReadPipe)) {
            UrlReputationSdk.LogE(logTag, "failed to create stack read pipe");
            return new int[0];
        }

        if (!createPipe(stackWritePipe)) {
            UrlReputationSdk.LogE(logTag, "failed to create stack write pipe");
            return new int[0];
        }


        // A null descriptor skips the interceptor start and falls through to the cleanup path.
        tunFd = interceptorManager.establishWithVpn(config, revokeListener);
        if (tunFd == null) {
            UrlReputationSdk.LogE(logTag, "establish returned null");
        } else {
            // Only dns1 is passed on; without DnsParams the interceptor gets a null address.
            DnsParams params = config.getDnsParams();
            String dnsAddress1 = null;
            if (params != null)
                dnsAddress1 = params.dns1.getHostAddress();


            // the interceptor gets one end of each stack pipe, the caller gets
            // the matching ends of the vpn pipes
            int[] stackPipeFds = new int[]{stackReadPipe[IN_INDEX], stackWritePipe[OUT_INDEX]};
            // On success the pipes and tunFd stay in their fields for startSplitter, which takes
            // the opposite end of every pipe.
            if (interceptorManager.startWithFds(stackPipeFds, dnsAddress1))
                return new int[]{vpnReadPipe[IN_INDEX], vpnWritePipe[OUT_INDEX]};
        }

        // Reached when establishWithVpn returned null or startWithFds returned false; each pipe
        // whose slot 0 was filled is closed.
        if (vpnReadPipe[READ_INDEX] != 0)
            closePipe(vpnReadPipe);

        if (vpnWritePipe[READ_INDEX] != 0)
            closePipe(vpnWritePipe);

        if (stackReadPipe[READ_INDEX] != 0)
            closePipe(stackReadPipe);

        if (stackWritePipe[READ_INDEX] != 0)
            closePipe(stackWritePipe);


        if (tunFd != null) {
            try {
                tunFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            tunFd = null;
        }

        if (interceptorManager.isStarted()) {
            TrafficInterceptorManager.stopService(context);
        }
        return new int[0];

    }

    public boolean startSplitter(RouteDestination[] bypassRoutes, boolean blockQuic) {
        if (started.get())
            return false;
        // Only passes after a successful startTunnel, which leaves the tun descriptor and the read
        // slots of the vpn and stack read pipes filled.
        if (tunFd != null && vpnReadPipe != null && vpnReadPipe[READ_INDEX] != 0
                && stackReadPipe != null && stackReadPipe[READ_INDEX] != 0) {
            // The splitter takes the end the other party lacks: with vpnReadPipe = {a, b} the
            // caller holds b and the splitter gets a; with stackWritePipe = {c, d} the interceptor
            // holds c and the splitter gets d.
            int[] vpnFds = new int[]{vpnReadPipe[READ_INDEX], vpnWritePipe[WRITE_INDEX]};
            int[] stackFds = new int[]{stackReadPipe[READ_INDEX], stackWritePipe[WRITE_INDEX]};
            started.set(startTunnelSplitter(tunFd.getFd(), vpnFds, stackFds, bypassRoutes, blockQuic));
            UrlReputationSdk.LogV(logTag, String.format("start: started = %s", started.get() ? "true" : "false"));
            return started.get();
        }

        return false;
    }

    public boolean isStarted() {
        return started.get();
    }

    /**
     * Always returns true; the flag only records the last routing choice and doStop resets it.
     */
    public boolean routeAllToStack() {
        UrlReputationSdk.LogV(logTag, "routeAllToStack");
        nativeRouteAllToStack();
        routedToStack.set(true);
        return true;
    }

    public boolean routeWithVpn() {
        UrlReputationSdk.LogV(logTag, "routeWithVpn");
        nativeRouteWithVpn();
        routedToStack.set(false);
        return true;
    }

    public boolean isRoutedToStack() {
        return routedToStack.get();
    }

    /**
     * Unlike doStop, leaves both flags, the pipes and the tunFd field as they are.
     */
    public void forceStop() {
        nativeStop();
        try {
            tunFd.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Swaps in a new tun descriptor on the native side and restarts it without touching pipes or
     * flags.
     */
    public void setTunFd(ParcelFileDescriptor tunFd) {
        UrlReputationSdk.LogV(logTag, "setTunFd");
        this.tunFd = tunFd;
        nativeSetTunFd(this.tunFd.getFd());
        nativeRestart();
    }

    public boolean stop() {
        if (!started.get()) {
            UrlReputationSdk.LogW(logTag, "stop: not started");
            return false;
        }
        doStop();
        return true;
    }

    /**
     * Stops the native side before closing the tun descriptor and all four pipes, then clears both
     * flags.
     */
    private void doStop() {
        UrlReputationSdk.LogV(logTag, "doStop");
        nativeStop();
        try {
            tunFd.close();
        } catch (IOException ignored) {
        }
        tunFd = null;

        closePipe(vpnReadPipe);
        closePipe(vpnWritePipe);
        closePipe(stackReadPipe);
        closePipe(stackWritePipe);
        started.set(false);
        routedToStack.set(false);
    }

    /**
     * Closes both raw descriptors by adopting each into a ParcelFileDescriptor; an array of any
     * other length is left alone, and close errors are ignored.
     */
    private void closePipe(int[] fds) {
        if (fds.length == 2) {
            try {
                ParcelFileDescriptor.adoptFd(fds[READ_INDEX]).close();
            } catch (IOException ignored) {
            }
            try {
                ParcelFileDescriptor.adoptFd(fds[WRITE_INDEX]).close();
            } catch (IOException ignored) {
            }
        }
    }

    private native boolean startTunnelSplitter(int tunFd, int[] vpnFds, int[] stackFds, RouteDestination[] bypassRoutes, boolean blockQuic);

    private native boolean createPipe(int[] pipe);

    private native void nativeStop();

    private native void nativeRouteAllToStack();

    private native void nativeRouteWithVpn();

    private native void nativeSetTunFd(int tunFd);

    private native void nativeRestart();

    private native boolean nativeInit();
}
