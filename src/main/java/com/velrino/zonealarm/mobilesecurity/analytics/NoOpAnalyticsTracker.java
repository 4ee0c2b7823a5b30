package com.velrino.zonealarm.mobilesecurity.analytics;

import java.util.Map;

/**
 * An empty implementation for AnalyticsTracker abstract class.
 */
public class NoOpAnalyticsTracker extends AnalyticsTracker{

    /**
     * Every override here returns without side effects. Callers can invoke any method in any
     * order, and AnalyticsRegistry installs this class whenever the AppUtils flag is set.
     */
    @Override
    public void startSession() {

    }

    @Override
    public void sendEvent(int category, String interest) {

    }

    @Override
    public void sendEventWithValue(int category, String interest, String value) {

    }

    @Override
    public void sendEventWithFlags(int category, String interest, boolean value, int eventCode) {

    }

    @Override
    public void setOption(int category, boolean enable) {

    }

    @Override
    public void setOptionPair(int category, boolean enable, boolean enable2) {

    }

    /**
     * extraValues is never read, so a null or empty map is accepted.
     */
    @Override
    public void sendMapEvent(String interest, Map<String, Object> extraValues) {

    }

    @Override
    public void setEnabled(boolean enable) {

    }

    @Override
    public void setEnabledFor(boolean enable, int category) {

    }

    @Override
    public void endSession() {

    }

    @Override
    public void setTimeout(int timeoutBase) {

    }

    @Override
    public void setTimeoutFlag(int category, boolean enable) {

    }

    @Override
    public void setDebug(boolean enable) {

    }

    @Override
    public void flushEvents() {

    }

    @Override
    public void setBatchSize(int size) {

    }

    @Override
    public void setBatchSizeFlag(int category, boolean enable) {

    }

    @Override
    public void setUploadOnWifi(boolean enable) {

    }

    /**
     * Lifecycle hooks do nothing, so pause, resume, start and stop calls may arrive in any order.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void setRetryCount(int retries) {

    }

    @Override
    public void setCellularAllowed(boolean enable) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setSampleRate(int sampleRate) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void setPriority(int priority) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void setQuota(int categoryOrValue) {

    }

    @Override
    public void clearData() {

    }

    @Override
    public void setCacheSize(int cacheSize) {

    }

    @Override
    public void resetCounters() {

    }

    @Override
    public void setWindow(int window) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setInterval(int interval) {

    }

    @Override
    public void onLaunch() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onWarning() {

    }
}
