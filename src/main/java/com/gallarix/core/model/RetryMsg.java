package com.gallarix.core.model;

/** Row of table retry_msg: a request to the gateway that waits to be sent (again). */
public class RetryMsg {
    public Long id;
    public String targetUrl;
    public String retryType;
    public String requestType;
    public String payload;
    public String headers;
    private Integer retryCount;
    private Long ttl;
    private Boolean serverFailureSupport;
    private Integer priority;

    public RetryMsg() {
    }

    public RetryMsg(String targetUrl, String retryType, String requestType, String payload, String headers,
                    int retryCount, long ttl) {
        this.targetUrl = targetUrl;
        this.retryType = retryType;
        this.requestType = requestType;
        this.payload = payload;
        this.headers = headers;
        this.retryCount = retryCount;
        this.ttl = ttl;
        this.serverFailureSupport = false;
        this.priority = 0;
    }

    public RetryMsg(String targetUrl, String retryType, String requestType, String payload, String headers,
                    int retryCount, long ttl, int priority) {
        this(targetUrl, retryType, requestType, payload, headers, retryCount, ttl);
        this.priority = priority;
    }

    public RetryMsg(String targetUrl, String retryType, String requestType, String payload, String headers,
                    int retryCount, long ttl, boolean serverFailureSupport) {
        this(targetUrl, retryType, requestType, payload, headers, retryCount, ttl);
        this.serverFailureSupport = serverFailureSupport;
    }

    /** Copies every field but the id from other. */
    public void clone(RetryMsg other) {
        targetUrl = other.targetUrl;
        retryType = other.retryType;
        requestType = other.requestType;
        payload = other.payload;
        headers = other.headers;
        retryCount = other.retryCount;
        ttl = other.ttl;
        serverFailureSupport = other.serverFailureSupport;
        priority = other.priority;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Long getTtl() {
        return ttl;
    }

    public void setTtl(Long ttl) {
        this.ttl = ttl;
    }

    public Boolean getServerFailureSupport() {
        return serverFailureSupport;
    }

    public void setServerFailureSupport(Boolean serverFailureSupport) {
        this.serverFailureSupport = serverFailureSupport;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "RetryMsg{id=" + id + ", targetUrl=" + targetUrl + ", retryType=" + retryType + ", requestType="
                + requestType + ", retryCount=" + retryCount + ", ttl=" + ttl + ", priority=" + priority + "}";
    }
}
