/*
 * Gathers network facts from ConnectivityManager and converts IPv4 addresses and byte buffers.
 * Several methods walk every network and keep only those that are connected, are not VPN,
 * Bluetooth or dummy, and have link properties. From these they read DNS servers, link addresses,
 * broadcast addresses or routes. getDnsServers caches its result in a shared list guarded by that
 * list's lock until clearDnsServers empties it. detectCollision and chooseFreeAddress take
 * LinkAddress lists like the one getSubnets returns, and use inet2int and int2inet to move between
 * addresses and unsigned 32-bit values.
 */
package com.velrino.vpnsdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.RouteInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.velrino.urlrsdk.UrlReputationSdk;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Cache for getDnsServers. Every access holds this list's monitor, and callers get copies,
     * never the list itself.
     */
    private static final ArrayList<String> dnsServers = new ArrayList<String>();

    /**
     * Empties the cache so the next getDnsServers call queries the system again.
     */
    public static void clearDnsServers(){
        synchronized (dnsServers) {
            dnsServers.clear();
        }
    }

    public static List<String> getDnsServers(Context context) {
        synchronized (dnsServers) {
            // A non-empty cache is returned as a copy. An empty one, which includes the case where
            // the last lookup found nothing, triggers a fresh lookup.
            if(!dnsServers.isEmpty()) {
                return new ArrayList<>(dnsServers);
            }

            // Each entry pairs a network type constant with a DNS address so the list can be
            // ordered by type below.
            List<Pair<Integer, String>> dnses = new ArrayList<Pair<Integer, String>>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm == null) {
                    UrlReputationSdk.LogE(TAG, "failed to get connectivity manager");
                    // Returns null and leaves the cache empty.
                    return null;
                }

                // Consider all connected networks
                for (Network network : cm.getAllNetworks()) {
                    if(network == null) {
                        UrlReputationSdk.LogW(TAG, "getDnsServers: network is null");
                        continue;
                    }

                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo == null) {
                        UrlReputationSdk.LogW(TAG, "getDnsServers: networkInfo is null");
                        continue;
                    }
                    if (!networkInfo.isConnected()) {
                        // Network must be connected
                        continue;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                        // We don't care about VPN
                        continue;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH ||
                            networkInfo.getType() == ConnectivityManager.TYPE_DUMMY) {
                        // Bluetooth and dummy networks are skipped
                        continue;
                    }
                    LinkProperties linkProperties = cm.getLinkProperties(network);
                    if(linkProperties == null) {
                        UrlReputationSdk.LogW(TAG, "getDnsServers: linkProperties is null, networkInfo <" + networkInfo + ">");
                        continue;
                    }
                    // Only networks that are connected, are not VPN, Bluetooth or dummy, and have
                    // link properties reach this point. getSubnets, getBroadcastAddresses and
                    // routes apply the same filter.
                    List<InetAddress> curDnses = linkProperties.getDnsServers();

                    UrlReputationSdk.LogD("DnsInfo", String.format("iface = %s, type = %s, dns = %s",
                            linkProperties.getInterfaceName(), networkInfo.getTypeName(), curDnses));

                    if (curDnses == null || curDnses.isEmpty()) {
                        continue;
                    }

                    // Every address of the network is kept, in the order LinkProperties lists
                    // them.
                    for (InetAddress addr : curDnses) {
                        dnses.add(new Pair<Integer, String>(networkInfo.getType(),
                                addr.getHostAddress()));
                    }
                }

            }

            else {
                try {
                    // Before Lollipop the servers come from android.os.SystemProperties.get,
                    // reached through reflection, reading net.dns1 to net.dns4.
                    Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                    Method get = systemProperties.getMethod("get", String.class);
                    String[] dnsProps = new String[]{
                            "net.dns1",
                            "net.dns2",
                            "net.dns3",
                            "net.dns4"
                    };

                    for(String prop : dnsProps)
                    {
                        String dnsVal = (String) get.invoke(null, prop);

                        // Pair.equals compares both members, so a value repeated across properties
                        // is added once; all of these entries use type 0.
                        if (dnsVal != null && !"".equals(dnsVal) && !dnses.contains(new Pair<Integer, String>(0, dnsVal)))
                            dnses.add(new Pair<Integer, String>(0, dnsVal));
                    }
                }
                catch (Exception e) {
                    // A reflection failure keeps whatever entries were already read.
                    e.printStackTrace();
                }

            }

            Collections.sort(dnses, new Comparator<Pair<Integer, String>>() {
                @Override
                public int compare(Pair<Integer, String> p1, Pair<Integer, String> p2) {
                    // Sorts in descending order of type, so Wi-Fi servers (TYPE_WIFI, 1) come
                    // before mobile ones (TYPE_MOBILE, 0). Collections.sort is stable, so servers
                    // of one type keep their order, which keeps the pre-Lollipop list in property
                    // order.
                    return p2.first - p1.first;
                }
            });

            // The cache is rebuilt from the sorted addresses and a copy is returned, so later
            // changes made by the caller do not reach the cache.
            dnsServers.clear();
            for (Pair<Integer, String> pair : dnses) {
                dnsServers.add(pair.second);
            }
            return new ArrayList<>(dnsServers);
        }
    }

    /**
     * Collects link addresses of every network that passes the getDnsServers filter, using the
     * SDK's stored context. The list is empty before Lollipop and null when there is no
     * ConnectivityManager.
     */
    public static List<LinkAddress> getSubnets() {
        List<LinkAddress> res = new ArrayList<LinkAddress>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) UrlReputationSdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null) {
                UrlReputationSdk.LogE(TAG, "getSubnets: failed to get connectivity manager");
                return null;
            }

            // Consider all connected networks
            for (Network network : cm.getAllNetworks()) {
                if(network == null) {
                    UrlReputationSdk.LogW(TAG, "getSubnets: network is null");
                    continue;
                }

                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo == null) {
                    UrlReputationSdk.LogW(TAG, "getSubnets: networkInfo is null");
                    continue;
                }
                if (!networkInfo.isConnected()) {
                    // Network must be connected
                    continue;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    // We don't care about VPN
                    continue;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH ||
                        networkInfo.getType() == ConnectivityManager.TYPE_DUMMY) {
                    // Bluetooth and dummy networks are skipped
                    continue;
                }
                LinkProperties linkProperties = cm.getLinkProperties(network);
                if(linkProperties == null) {
                    UrlReputationSdk.LogW(TAG, "getSubnets: linkProperties is null, networkInfo <" + networkInfo + ">");
                    continue;
                }
                res.addAll(linkProperties.getLinkAddresses());
            }
        }

        return res;
    }


    /**
     * Two networks match only if type and subtype agree and, for Wi-Fi or mobile, both extra-info
     * strings are non-null and equal. Every other type returns false, even for identical infos.
     */
    public static boolean isEqualNetwork(NetworkInfo networkInfo, NetworkInfo networkInfoFixed) {
        if (networkInfo.getType() != networkInfoFixed.getType())
            return false;

        if(networkInfo.getSubtype() != networkInfoFixed.getSubtype())
            return false;

        switch(networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_MOBILE: {
                String currentName = networkInfo.getExtraInfo();
                String fixedName = networkInfoFixed.getExtraInfo();
                if (currentName == null || fixedName == null)
                    return false;
                return currentName.equals(fixedName);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * True only when the given info is Wi-Fi and some connected network matching it by
     * isEqualNetwork has no DNS servers. A matching network that has DNS servers is skipped, and
     * an exception for one network moves on to the next.
     */
    public static boolean isP2PWifiConnection(ConnectivityManager cm, NetworkInfo networkInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI)
                    return false;

                for (Network network : cm.getAllNetworks()) {
                    if (network == null)
                        continue;

                    try {
                        NetworkInfo curNetworkInfo = cm.getNetworkInfo(network);
                        if(!curNetworkInfo.isConnected()) {
                            continue;
                        }

                        if (isEqualNetwork(curNetworkInfo, networkInfo)) {
                            LinkProperties linkProperties = cm.getLinkProperties(network);
                            List<InetAddress> dnses = linkProperties.getDnsServers();
                            if(dnses != null && !dnses.isEmpty()) {
                                continue;
                            }
                            return true;
                        }
                    } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Returns the HTTP proxy of the first connected network that isEqualNetwork matches with
     * networkInfo. Returns null when nothing matches, before Lollipop, or when every lookup
     * throws.
     */
    public static ProxyInfo getProxyInfo(ConnectivityManager cm, NetworkInfo networkInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                for (Network network : cm.getAllNetworks()) {
                    if (network == null)
                        continue;

                    try {
                        NetworkInfo curNetworkInfo = cm.getNetworkInfo(network);
                        if(!curNetworkInfo.isConnected()) {
                            continue;
                        }

                        if (isEqualNetwork(curNetworkInfo, networkInfo)) {
                            LinkProperties linkProperties = cm.getLinkProperties(network);
                            return linkProperties.getHttpProxy();
                        }
                    } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Computes the directed broadcast address of each IPv4 link address on the filtered networks,
     * as big-endian ints. IPv6 addresses (16 bytes) are skipped, and an empty result is returned
     * as null.
     */
    public static int[] getBroadcastAddresses(Context context) {
        List<Integer> res = new ArrayList<>();
        int ind = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null) {
                UrlReputationSdk.LogE(TAG, "getBroadcastAddresses: failed to get connectivity manager");
                return null;
            }

            for (Network network: cm.getAllNetworks()) {
                if(network == null) {
                    UrlReputationSdk.LogW(TAG, "getBroadcastAddresses: network is null");
                    continue;
                }

                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo == null) {
                    UrlReputationSdk.LogW(TAG, "getBroadcastAddresses: networkInfo is null");
                    continue;
                }
                if (!networkInfo.isConnected()) {
                    // Network must be connected
                    continue;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    // We don't care about VPN
                    continue;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH ||
                        networkInfo.getType() == ConnectivityManager.TYPE_DUMMY) {
                    // Bluetooth and dummy networks are skipped
                    continue;
                }
                LinkProperties linkProperties = cm.getLinkProperties(network);
                if(linkProperties == null) {
                    UrlReputationSdk.LogW(TAG, "getBroadcastAddresses: linkProperties is null, networkInfo <" + networkInfo + ">");
                    continue;
                }

                List<LinkAddress> las = linkProperties.getLinkAddresses();

                for (LinkAddress la : las) {
                    byte[] addr = la.getAddress().getAddress();
                    if (addr.length != 4){
                        continue;
                    }

                    int senetAddr = 0;
                    for (int op = 0; op < 4; ++op)
                        senetAddr = (senetAddr << 8) + (addr[op] & 0xff);

                    // Sets every host bit. For prefix 24, 0xFFFFFFFF << 8 is 0xFFFFFF00 and its
                    // complement is 0x000000FF, so 0xC0A8010A becomes 0xC0A801FF, which is
                    // 192.168.1.255.
                    senetAddr |= ~(0xFFFFFFFF << (32 - la.getPrefixLength()));
                    res.add(senetAddr);
                }
            }
        }
        if (res.isEmpty()) {
            return null;
        }
        int[] ret = new int[res.size()];
        for (int addr : res) {
            ret[ind++] = addr;
        }
        return ret;
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Logs the bytes at debug level in rows of 16, with prefix as the log tag. Each row is an
     * 80-char buffer: hex pairs plus a space fill columns 0-47, and columns 50-65 show printable
     * ASCII with '.' for other bytes. For example, 0x41 appears as '41 ' and 'A'.
     */
    public static void printBuffer(byte [] bytes, String prefix, String tag) {
        final char[] hexChars = new char[16*5];
        for ( int j = 0; j < bytes.length; j+=16 ) {
            // Cleared for each row so a short final row does not show bytes left over from the row
            // before.
            Arrays.fill(hexChars, ' ');
            for(int i = 0; i < 16; i++) {
                if(j + i >= bytes.length) {
                    break;
                }
                int v = bytes[j + i] & 0xFF;
                hexChars[i * 3 ] = hexArray[v >>> 4];
                hexChars[i * 3 + 1] = hexArray[v & 0x0F];
                hexChars[i * 3 + 2] = ' ';
                hexChars[50 + i] = v >= 32 && v < 0x7F ? (char)v : '.';
            }
            String hex = new String(hexChars);
            Log.d(prefix, tag + " " + hex);
        }
    }

    /**
     * Checks whether this package name occurs anywhere in the secure setting that lists enabled
     * notification listeners; a null setting means false.
     */
    public static boolean hasAccessGranted(Context mContext) {
        String binds = Settings.Secure.getString(mContext.getContentResolver(), "enabled_notification_listeners");
        String packageName = mContext.getPackageName();
        return binds != null && binds.contains(packageName);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static void askUserForNotificationAccess(Context mContext)
    {
        // Opens the notification-listener settings screen only when access is not yet granted.
        if (!Utils.hasAccessGranted(mContext)) {
            Intent startIntent = new Intent(highPriorityAction);
            mContext.startActivity(startIntent);
        }
    }

    static private final String highPriorityAction = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    static long inet2int(InetAddress addr) {
        long res = 0;
        byte[] a = addr.getAddress();

        res  = (long)( a[3] & 0xff)         +
                (long)((a[2] & 0xff) << 8)  +
                (long)((a[1] & 0xff) << 16) +
                ((long)(a[0] & 0xff) << 24);

        return res;
    }

    /**
     * Inverse of inet2int over the low 32 bits: 3232235777 (0xC0A80101) yields 192.168.1.1.
     */
    public static InetAddress int2inet(long num) throws UnknownHostException {
        return InetAddress.getByAddress(new byte[]{
                (byte)((num & 0xFF000000) >> 24),
                (byte)((num & 0x00FF0000) >> 16),
                (byte)((num & 0x0000FF00) >> 8),
                (byte)(num & 0x000000FF)
        });
    }

    /**
     * The private IPv4 ranges, which chooseFreeAddress tries in this order.
     */
    static final private String[] PRIVATE_NETWORKS = new String[] {
            "10.0.0.0/8",
            "172.16.0.0/12",
            "192.168.0.0/16"
    };


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static LinkAddress detectCollision(List<LinkAddress> subnets, InetAddress a) {
        for (LinkAddress s : subnets) {
            int mask = 0xFFFFFFFF << (32 - s.getPrefixLength());
            long net = inet2int(s.getAddress());
            long address = inet2int(a) & mask;
            if (address == net) {
                return s;
            }
        }
        return null;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static InetAddress chooseFreeAddress(List<LinkAddress> subnets) {
        // Tries each private range in turn and removes every given subnet from it. It returns the
        // address just below getLastEnd() of the first range that has something left. An
        // UnknownHostException skips to the next range, and null means all three ranges were
        // covered.
        for (String pn : PRIVATE_NETWORKS) {
            try {
                IpRangeSet ir = new IpRangeSet(pn);
                for (LinkAddress as : subnets) {
                    ir.exclude(new IpRange(as.getAddress(), as.getPrefixLength()));
                }
                if (!ir.isEmpty()) {
                    return int2inet(ir.getLastEnd() - 1);
                }
            } catch (UnknownHostException e) {
                continue;
            }

        }
        return null;
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public static void routes(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) {
            UrlReputationSdk.LogE(TAG, "routes: failed to get connectivity manager");
            return;
        }

        for (Network network : cm.getAllNetworks()) {
            if(network == null) {
                UrlReputationSdk.LogW(TAG, ": network is null");
                continue;
            }

            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            if (networkInfo == null) {
                UrlReputationSdk.LogW(TAG, "routes: networkInfo is null");
                continue;
            }
            if (!networkInfo.isConnected()) {
                // Network must be connected
                continue;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                // We don't care about VPN
                continue;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH ||
                    networkInfo.getType() == ConnectivityManager.TYPE_DUMMY) {
                // Bluetooth and dummy networks are skipped
                continue;
            }
            LinkProperties linkProperties = cm.getLinkProperties(network);
            if(linkProperties == null) {
                UrlReputationSdk.LogW(TAG, "routes: linkProperties is null, networkInfo <" + networkInfo + ">");
                continue;
            }
            List<RouteInfo> routes = linkProperties.getRoutes();

            if(routes == null || routes.isEmpty()) {
                continue;
            }

            Log.i("Utils", "routes(): " + networkInfo.toString());
            for (RouteInfo route : routes) {
                Log.i("Utils", "routes():    " + route.toString());
            }
        }
    }

    /**
     * Fits src into exactly size bytes, keeping the low-order end. Shorter input is left-padded
     * with zeros ({1,2} at size 4 gives {0,0,1,2}), and longer input keeps its last size bytes
     * ({1,2,3,4,5} gives {2,3,4,5}).
     */
    static byte[] toBytes(byte[] src, int size) {
        byte[] res = new byte[size];

        if (src.length < size) {
            Arrays.fill(res, 0, size - src.length, (byte) 0);
        }

        if (src.length > size) {
            System.arraycopy(src, src.length - size, res, 0, size);
        } else {
            System.arraycopy(src, 0, res, size - src.length, src.length);

        }

        return res;
    }

    /**
     * When one array is empty, the other is returned as is rather than copied, so the result can
     * share storage with an argument. Otherwise a new array holds ar1 followed by ar2.
     */
    public static byte[] mergeArrays(byte[] ar1, byte[] ar2){
        if(ar1.length == 0)
            return ar2;
        if(ar2.length == 0)
            return ar1;
        byte[] result = new byte[ar1.length + ar2.length];
        System.arraycopy(ar1, 0, result, 0, ar1.length);
        System.arraycopy(ar2, 0, result, ar1.length, ar2.length);
        return result;
    }

    /**
     * Splits each char into two bytes, high byte first, so 'A' (0x0041) becomes 0x00, 0x41.
     */
    public static byte[] c2b(char[] c) {
        int j = 0;
        byte[] b = new byte[c.length * 2];
        for (char s : c) {
            b[j] = (byte) (s >> 8 & 0xff);
            b[j+1] = (byte) (s & 0xff);
            j += 2;
        }
        return b;
    }

    public static char[] b2c(byte[] b) {
        int j = 0;
        char[] r = new char[b.length / 2];
        for (int i = 0; i < b.length; i += 2) {
            // Rebuilds each char from a byte pair, high byte first. & 0xff stops a negative low
            // byte from sign-extending into the high byte, so 0x12, 0x80 gives 0x1280.
            char c = (char) ((b[i] << 8) + (b[i+1] & 0xff));
            r[j] = c;
            j++;
        }
        return r;
    }

}
