package com.gallarix.core.model;

/** Row of table app_change: how often a package changed to a version. */
public class AppChangeModel {
    public Long id;
    public String packageName;
    public String version;
    private Integer count;
    private Long timestamp;

    public AppChangeModel() {
    }

    public AppChangeModel(String packageName, String version, int count) {
        this.packageName = packageName;
        this.version = version;
        this.count = count;
        this.timestamp = System.currentTimeMillis();
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
