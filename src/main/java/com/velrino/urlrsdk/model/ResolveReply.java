/*
 * Carries a resolution result as a list of IP strings plus raw DNS bytes. The setters keep the
 * references they are given, so later changes to the caller's list or array show through.
 */
package com.velrino.urlrsdk.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class ResolveReply {


    private List<String> ips;

    private byte[] dnsData;

    public List<String> getIps() {
        return ips;
    }

    @Keep
    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public byte[] getDnsData() {
        return dnsData;
    }

    @Keep
    public void setDnsData(byte[] dnsData) {
        this.dnsData = dnsData;
    }
}
