/*
 * Groups up to three DNS server addresses and an array of search domains in public final fields.
 * Any of them may be null; TunnelConfiguration's failure constructor passes all nulls.
 */
package com.velrino.vpnsdk.model;

import java.net.InetAddress;

public class DnsParams {

    public final String[] search_domains;
    public final InetAddress dns1;
    public final InetAddress dns2;
    public final InetAddress dns3;

    public DnsParams(String[] search_domains, InetAddress dns1, InetAddress dns2, InetAddress dns3) {
        this.search_domains = search_domains;
        this.dns1 = dns1;
        this.dns2 = dns2;
        this.dns3 = dns3;
    }


}
