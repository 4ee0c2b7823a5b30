package com.velrino.vpnsdk.dns;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.velrino.urlrsdk.utils.Ipv4Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's VPN service, which Robolectric's host lacks (VpnService.Builder needs libcore): the
 * builder records what it is given and establish() hands out a descriptor of a file that plays the
 * TUN. {@link #last} is the last established configuration.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    public static volatile ShadowVpnBuilder last;
    @RealObject
    private VpnService.Builder builder;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();
    public final List<String> allowed = new ArrayList<>();
    public int mtu;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefix) {
        addresses.add(check(address, prefix));
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefix) {
        routes.add(check(address, prefix));
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(check(address, 32));
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        dnsServers.add(address.getHostAddress());
        return builder;
    }

    @Implementation
    protected VpnService.Builder addSearchDomain(String domain) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        if (mtu <= 0) throw new IllegalArgumentException("Bad mtu");
        this.mtu = mtu;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        if (!allowed.isEmpty()) throw new UnsupportedOperationException("addAllowedApplication already called");
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        disallowed.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        if (!disallowed.isEmpty()) throw new UnsupportedOperationException("addDisallowedApplication already called");
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        allowed.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        last = this;
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    /** Whether the VPN takes the traffic to this IPv4 address. */
    public boolean routesTo(String ip) {
        long address = Ipv4Utils.ipToLong(ip);
        for (String route : routes) {
            Ipv4Utils.CidrBlock block = new Ipv4Utils.CidrBlock(route);
            if (block.getNetworkAddress() <= address && address <= block.getBroadcastAddress()) return true;
        }
        return false;
    }

    private static String check(String address, int prefix) {
        if (prefix < 0 || prefix > 32 || !address.matches("[0-9.]+")) throw new IllegalArgumentException("Bad address");
        return address + "/" + prefix;
    }
}
