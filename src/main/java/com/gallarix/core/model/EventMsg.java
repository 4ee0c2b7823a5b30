package com.gallarix.core.model;

/** Row of table event_msg: an event that waits to be sent to the gateway. */
public class EventMsg {
    public Long id;
    public String type;
    public String data;
    private Integer retryCount;
    private Long ttl;
    private Integer priority;

    public EventMsg() {
    }

    public EventMsg(String type, String data, int retryCount, long ttl, int priority) {
        this.type = type;
        this.data = data;
        this.retryCount = retryCount;
        this.ttl = ttl;
        this.priority = priority;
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

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
