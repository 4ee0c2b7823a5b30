package com.velrino.zonealarm.mobilesecurity.analytics;

import java.util.Map;

/**
 * Analytics contract; AnalyticsRegistry hands out either an instance from InstanceProvider or
 * NoOpAnalyticsTracker.
 */
public abstract class AnalyticsTracker {

    protected AnalyticsTracker() {
        super();
    }

    public abstract void startSession();
    public abstract void sendEvent(int category, String interest);
    public abstract void sendEventWithValue(int category, String interest, String value);
    public abstract void sendEventWithFlags(int category, String interest, boolean value, int eventCode);
    public abstract void setOption(int category, boolean enable);
    public abstract void setOptionPair(int category, boolean enable, boolean enable2);
    public abstract void sendMapEvent(String interest, Map<String, Object> extraValues);
    public abstract void setEnabled(boolean enable);
    public abstract void setEnabledFor(boolean enable, int category);
    public abstract void endSession();
    public abstract void setTimeout(int timeoutBase);
    public abstract void setTimeoutFlag(int category, boolean enable);
    public abstract void setDebug(boolean enable);
    public abstract void flushEvents();
    public abstract void setBatchSize(int size);
    public abstract void setBatchSizeFlag(int category, boolean enable);
    public abstract void setUploadOnWifi(boolean enable);
    public abstract void onPause();
    public abstract void setRetryCount(int retries);
    public abstract void setCellularAllowed(boolean enable);
    public abstract void onResume();
    public abstract void setSampleRate(int sampleRate);
    public abstract void onStart();
    public abstract void setPriority(int priority);
    public abstract void onStop();
    public abstract void setQuota(int categoryOrValue);
    public abstract void clearData();
    public abstract void setCacheSize(int cacheSize);
    public abstract void resetCounters();
    public abstract void setWindow(int window);
    public abstract void refresh();
    public abstract void setInterval(int interval);
    public abstract void onLaunch();
    public abstract void onExit();
    public abstract void onError();
    public abstract void onWarning();

    private int level;
    /**
     * This is the only concrete method, so subclasses inherit it without overriding. The stored
     * level lives in this base class.
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
