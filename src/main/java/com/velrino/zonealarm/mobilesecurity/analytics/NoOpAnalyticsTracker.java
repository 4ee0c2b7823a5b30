/*
 * Implements every AnalyticsTracker method with an empty body, so calls through this tracker
 * record nothing, keep no settings and send nothing. AnalyticsRegistry installs it when the
 * AppUtils flag is set. Callers can therefore keep invoking the tracker without first checking
 * whether analytics is off. setLevel is inherited and still stores its value in the base class.
 */
package com.velrino.zonealarm.mobilesecurity.analytics;

import java.util.Map;

/**
 * An empty implementation for AnalyticsTracker abstract class.
 */
public class NoOpAnalyticsTracker extends AnalyticsTracker{

    /**
     * Does nothing, so a later endSession has no session to close, and neither call fails.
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
     * The map is never read or kept, so a null map causes no failure here.
     */
    @Override
    public void sendMapEvent(String interest, Map<String, Object> extraValues) {

    }

    /**
     * Ignored; the tracker stays inert whatever is passed.
     */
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

    /**
     * Nothing is ever queued, so there is nothing to flush.
     */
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

    /**
     * No data is stored, so nothing is cleared.
     */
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

    /**
     * Errors and warnings reported here are not recorded anywhere.
     */
    @Override
    public void onError() {

    }

    @Override
    public void onWarning() {

    }

    /**
     * The event methods from here down are empty as well, so activation, purchase, tutorial and
     * scan reports produce no output.
     */
    @Override
    public void logActivationCodeSubmitted() {
    }

    @Override
    public void logActivationResult(boolean success) {
    }

    @Override
    public void logDemoModeChanged(int demoMode) {
    }

    @Override
    public void logPurchaseFlowResult(int source, boolean success) {
    }

    @Override
    public void logPurchaseFlowStarted(int source) {
    }

    @Override
    public void logScreenViewed(int screen) {
    }

    @Override
    public void logSettingChanged(int setting, boolean enabled, boolean fromUser) {
    }

    @Override
    public void logTutorialOpened() {
    }

    @Override
    public void onMyAppsClicked() {
    }

    @Override
    public void onMyDeviceClicked() {
    }

    @Override
    public void onMyNetworkClicked() {
    }

    @Override
    public void onScanButtonClicked() {
    }

    /**
     * The strings passed in are never read, so null action or label values are accepted.
     */
    @Override
    public void reportAction(int category, String action, String label) {
    }

    @Override
    public void reportCategoryClosed() {
    }

    @Override
    public void reportCategoryOpened(int category, int source) {
    }

    @Override
    public void reportEvent(int event) {
    }

    @Override
    public void reportScanCanceled(boolean firstScan) {
    }

    /**
     * Both the first-scan flag and the status are discarded.
     */
    @Override
    public void reportScanFinished(boolean firstScan, int status) {
    }

    @Override
    public void reportScanStarted(boolean firstScan) {
    }

    @Override
    public void reportScreenView(int screen, int source) {
    }

    @Override
    public void reportStatus(int status) {
    }

    @Override
    public void reportTutorialFinished(boolean registered) {
    }

    @Override
    public void setState(int state, boolean enabled) {
    }

    @Override
    public void trackAllowClicked(int screen) {
    }

    @Override
    public void trackButtonClick(int category, String action, String label) {
    }

    @Override
    public void trackClose() {
    }

    @Override
    public void trackEvent(int category, String action, String label) {
    }

    @Override
    public void trackMaybeLaterClicked(int screen) {
    }

    @Override
    public void trackNextPage(int page) {
    }

    @Override
    public void trackPreviousPage(int page, boolean swiped) {
    }

    @Override
    public void trackScreen(int screen) {
    }

    /**
     * Both trackScreen overloads ignore their arguments, so calling either one has the same
     * effect.
     */
    @Override
    public void trackScreen(int screen, int source) {
    }

    @Override
    public void trackScreenShown(int screen) {
    }

    /**
     * Any new abstract method added to AnalyticsTracker needs a matching override here, or this
     * class will not compile.
     */
    @Override
    public void trackSkip(int page) {
    }
}
