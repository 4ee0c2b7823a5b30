/*
 * Result of a tunnel setup: either a failure carrying only an error code, or a success carrying
 * routes, expiry, peer, tunnel type, MTU, flags, certificate policy and DNS settings. The success
 * constructor parses route strings into RouteDestination objects and puts the DNS arguments into a
 * DnsParams. Both constructors create a DnsParams, so getDnsParams never returns null. isExpired
 * compares the expiration, in seconds, with the current time.
 */
package com.velrino.vpnsdk.model;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TunnelConfiguration {

    /**
     * The status is fixed by the chosen constructor: the error-code one sets FAILURE, the other
     * sets SUCCESS.
     */
    public enum Status {FAILURE, SUCCESS};

    private final Status status;
    private final int error;
    private final RouteDestination[] routes;
    private final long expiration;
    private final InetAddress om_addr;
    private final String peer;
    private final TunnelType tuntype;
    private final int tunmtu;
    private final boolean updated;
    private boolean fullTunnel;
    private final CertificateSavingPolicy certificateSavingPolicy;
    private final DnsParams dnsParams;

    // Used to indicate tunnel setup failed
    public TunnelConfiguration(int error) {
        this.status = Status.FAILURE;
        this.error = error;
        this.routes = null;
        this.expiration = 0;
        this.om_addr = null;
        this.peer = null;
        this.tuntype = TunnelType.IPSEC;
        this.tunmtu = 0;
        this.updated = false;
        this.certificateSavingPolicy = null;
        this.dnsParams = new DnsParams(null, null, null, null);
    }

    public TunnelConfiguration(
            String[] search_domains,
            String[] routes_in,
            long exp,
            InetAddress om_addr,
            String peer,
            TunnelType tunneltype,
            InetAddress dns1,
            InetAddress dns2,
            InetAddress dns3,
            int tunmtu,
            boolean updated,
            boolean _fullTunnel, CertificateSavingPolicy certificateSavingPolicy
    ) {

        this.status = Status.SUCCESS;
        this.error = 0;
        // The array is sized for every input string, but index counts only accepted routes, so
        // parsed entries sit at the front in input order.
        this.routes =  new RouteDestination[routes_in.length];
        int index=0;
        for(String r: routes_in){
            String [] l = r.split("_");
            if(l.length == 2) {
                try {
                    // A non-numeric prefix, or one outside 0 to 32, throws here, and that entry is
                    // skipped without logging.
                    this.routes[index] = new RouteDestination(l[0], Integer.parseInt(l[1]));
                    index++;
                } catch (Exception e){}
            }
        }
        this.expiration = exp;
        this.om_addr = om_addr;
        this.peer = peer;
        this.tuntype = tunneltype;
        this.tunmtu = tunmtu;
        this.updated = updated;
        this.fullTunnel = _fullTunnel;
        this.certificateSavingPolicy = certificateSavingPolicy;
        this.dnsParams = new DnsParams(search_domains, dns1, dns2, dns3);
    }

    public Status getStatus() {
        return status;
    }

    public int getError() {
        return error;
    }

    public boolean isUpdated() {
        return updated;
    }

    public TunnelType getTuntype() {
        return tuntype;
    }

    public List<RouteDestination> getRoutes() {
        // Read-only list view backed by the routes array.
        return Collections.unmodifiableList(Arrays.asList(routes));
    }

    public long getExpiration() {
        return expiration;
    }

    public boolean isExpired() {
        // expiration is in seconds and is scaled to milliseconds, so 1000 becomes 1000000 ms; a
        // failure object has expiration 0 and so reports expired.
        return expiration * 1000 < System.currentTimeMillis();
    }

    public String getPeer() {
        return peer;
    }

    public InetAddress getOm_addr() {
        return om_addr;
    }

    public int getTunmtu() {
        return tunmtu;
    }

    public boolean isFullTunnel() {
        return fullTunnel;
    }

    public CertificateSavingPolicy getCertificateSavingPolicy() {
        return certificateSavingPolicy;
    }

    public DnsParams getDnsParams(){
        return dnsParams;
    }
}
