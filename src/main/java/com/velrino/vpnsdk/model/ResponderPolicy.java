package com.velrino.vpnsdk.model;

import com.velrino.urlrsdk.model.ExceptionList;

/**
 * What the DNS responder of TrafficInterceptorManager applies besides the URL policy: the blocked
 * uids, the app and subnet exceptions, and the allowed DNS answer TTL (negative: none).
 */
public class ResponderPolicy {
    private int[] blocklist;
    private ExceptionList workaroundPolicy;
    private int allowedTtl = -1;

    public void setBlocklist(int[] blocklist) {
        this.blocklist = blocklist;
    }

    public void setWorkaroundPolicy(ExceptionList workaroundPolicy) {
        this.workaroundPolicy = workaroundPolicy;
    }

    public ExceptionList getWorkaroundPolicy() {
        return workaroundPolicy;
    }

    public void setAllowedTtl(int allowedTtl) {
        this.allowedTtl = allowedTtl;
    }

    public int getAllowedTtl() {
        return allowedTtl;
    }
}
