/*
 * Snapshot of a running tunnel's counters and settings: packet and byte counts, timing values,
 * peer, type, algorithms, MTU, search domains and four addresses. The addresses arrive as longs
 * and are converted to InetAddress through Utils.int2inet in the constructor. Everything else is
 * stored as given and exposed through getters.
 */
package com.velrino.vpnsdk.model;

import com.velrino.vpnsdk.utils.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TunnelStatistics {

    private final long packetsIn;
    private final long packetsOut;
    private final long bytesIn;
    private final long bytesOut;
    private final String peer;
    private final String tunnelType;
    private final String algorithms;
    private final long lifetime;
    private final long expiration;
    private final long startTime;
    /**
     * The address fields are not final because they are assigned inside the try block, where Java
     * cannot prove a final field is assigned exactly once.
     */
    private InetAddress dns1;
    private InetAddress dns2;
    private InetAddress dns3;
    /**
     * Search domains are kept as a single string here, unlike the array in DnsParams.
     */
    private final String searchDomains;
    private final int tunnelMtu;
    private InetAddress omAddress;


    public TunnelStatistics(
            String peer,
            long omAddress,
            long expiration,
            long dns1,
            long dns2,
            long dns3,
            String searchDomains,
            String tunneltype,
            int tunmtu,
            long starttime,
            long lifetime,
            long pktin,
            long pktout,
            long bytein,
            long byteout,
            String algs
    ) {
        this.peer = peer;
        this.searchDomains = searchDomains;
        this.tunnelType = tunneltype;
        this.algorithms = algs;

        // Converted in the order omAddress, dns1, dns2, dns3; if one conversion throws
        // UnknownHostException, that field and every later one stay null, and construction still
        // succeeds.
        try {
            this.omAddress = Utils.int2inet(omAddress);
            this.dns1 = Utils.int2inet(dns1);
            this.dns2 = Utils.int2inet(dns2);
            this.dns3 = Utils.int2inet(dns3);
        } catch (UnknownHostException e) {
        }

        this.expiration = expiration;
        this.tunnelMtu = tunmtu;
        this.startTime = starttime;
        this.lifetime = lifetime;
        this.packetsIn = pktin;
        this.packetsOut = pktout;
        this.bytesIn = bytein;
        this.bytesOut = byteout;
    }

    public InetAddress getDns1() {
        return dns1;
    }

    public InetAddress getDns2() {
        return dns2;
    }

    public InetAddress getDns3() {
        return dns3;
    }

    public InetAddress getOmAddress() {
        return omAddress;
    }

    public int getTunnelMtu() {
        return tunnelMtu;
    }

    public long getBytesIn() {
        return bytesIn;
    }

    public long getBytesOut() {
        return bytesOut;
    }

    public long getPacketsIn() {
        return packetsIn;
    }

    public long getPacketsOut() {
        return packetsOut;
    }

    public long getExpiration() {
        return expiration;
    }

    public long getLifetime() {
        return lifetime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getPeer() {
        return peer;
    }

    public String getTunnelType() {
        return tunnelType;
    }

    public String getSearchDomains() {
        return searchDomains;
    }

    public String getAlgorithms() {
        return algorithms;
    }
}
