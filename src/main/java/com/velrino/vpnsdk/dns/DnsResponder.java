/*
 * Wraps a native DNS and traffic engine in which nearly every method is native. The Java side
 * keeps a reader-exception listener and a socket protector, and native code reaches them through
 * three @Keep callbacks. Either init overload stores both callbacks and the Android SDK level
 * before native init runs, so the callbacks are in place by the time native code can call them.
 */
package com.velrino.vpnsdk.dns;

import android.content.res.AssetManager;
import android.os.Build;
import android.support.annotation.Keep;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.model.ActionResolver;
import com.velrino.vpnsdk.interfaces.ReaderExceptionListener;
import com.velrino.vpnsdk.interfaces.SocketProtector;
import com.velrino.vpnsdk.utils.Utils;

import java.util.Collection;

@Keep
public class DnsResponder {

    @Keep
    private volatile int id;
    private ReaderExceptionListener readerExceptionListener;
    private SocketProtector vpnServiceFacade;

    /**
     * The multi-descriptor form hands its array to native init2.
     */
    boolean init(int[] fds, ActionResolver actionResolver, ReaderExceptionListener readerExceptionListener, SocketProtector vpnServiceFacade, String pathToDatabase, int[] addresses) {

        this.readerExceptionListener = readerExceptionListener;
        this.vpnServiceFacade = vpnServiceFacade;
        setSdk(Build.VERSION.SDK_INT);
        return init2(fds, actionResolver, pathToDatabase, addresses);
    }

    boolean init(int fd, ActionResolver actionResolver, ReaderExceptionListener readerExceptionListener, SocketProtector vpnServiceFacade, String pathToDatabase, int[] addresses) {

        this.readerExceptionListener = readerExceptionListener;
        this.vpnServiceFacade = vpnServiceFacade;
        setSdk(Build.VERSION.SDK_INT);
        // Resolves to the private four-argument native init, an overload, not to this six-argument
        // method.
        return init(fd, actionResolver, pathToDatabase, addresses);
    }

    private native boolean init2(int[] fds, ActionResolver actionResolver, String pathToDatabase, int[] addresses);

    private native boolean init(int fd, ActionResolver actionResolver, String pathToDatabase, int[] addresses);

    public native boolean stop();

    public native boolean release();

    private native void setSdk(int sdk);

    public static native void cleanCertificatesCache();

    public static native void setDataPath(String path);

    public static native void setBlockPages(AssetManager assetManager, String imagePath, String videoPath,
                                            String nocatIdolPath, String nocatAdultPath, String nocatMalwarePath, String nocatSuspiciousPath,
                                            String nocatPwnedPath, String nocatIdolVideoPath);

    public static native void setCustomerID(String customerID);

    public static native void setCountryInfo(String country, String state);

    public native void connected();

    public native void connectionLost();

    public native boolean isConnected();

    public native void setBlockedPageIP(int[] bytes);

    public native void setBlockedNetworks(int[] blockedNetworkMask);

    public static native void setLocalizedCategories(int[] categories, String[] names);

    public static native String getRootCA(String extraSubject);

    public native void setAllowedTtl(int minutes);

    public static native int getMTU();

    public static native void setDeviceCertificatesArray(String[] deviceCertificates, String password);

    public static native void setOurPackageUID(int uid);

    public static native void setPackages(String[] packages, int[] packageUids);

    public static native void setDeviceCertificatesFromAssets(AssetManager assetManager, String password);

    public static native void setSSLInspectionApplications(int[] uids);

    public native void enableSSLInspection(boolean enable);

    public native void setStuckDetectionParams(int waitForResponseTime, int retransmitDelay, int retransmitCount, boolean onlySendApplicationData);

    /**
     * Called from native code; with no listener set the exception is dropped.
     */
    @Keep
    private void onReaderException(int exitStatus, String message) {
        if (readerExceptionListener != null)
            readerExceptionListener.onReaderException(exitStatus, message);
    }

    /**
     * Converts the DNS server collection into an array for native code; the servers come from the
     * SDK's global context, not from an argument.
     */
    @Keep
    private String[] getDnsServers() {
        Collection<String> servers = Utils.getDnsServers(UrlReputationSdk.getContext());
        return servers.toArray(new String[servers.size()]);
    }

    /**
     * Passes a native socket descriptor to the protector and returns its result.
     */
    @Keep
    private boolean callProtect(int socket) {
        return vpnServiceFacade.protect(socket);
    }


}
