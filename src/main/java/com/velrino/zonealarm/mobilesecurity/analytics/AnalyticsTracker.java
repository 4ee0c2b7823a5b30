/*
 * Declares every analytics call the app makes as an abstract method that each tracker must
 * implement. These cover session and lifecycle hooks, upload, batching and sampling settings, and
 * screen, purchase, tutorial and scan events. AnalyticsRegistry hands out a single subclass
 * instance: either NoOpAnalyticsTracker or one built by InstanceProvider. Callers therefore code
 * against this type alone. Categories, screens, sources and statuses travel as plain ints, so the
 * implementation that receives them fixes what each number means.
 */
package com.velrino.zonealarm.mobilesecurity.analytics;

import java.util.Map;

public abstract class AnalyticsTracker {

    /**
     * Protected, and the class is abstract, so instances exist only as subclasses such as
     * NoOpAnalyticsTracker.
     */
    protected AnalyticsTracker() {
        super();
    }

    /**
     * Nothing here enforces a call order between the session, lifecycle and configuration hooks;
     * any ordering, such as startSession before endSession, is left to callers and
     * implementations.
     */
    public abstract void startSession();
    public abstract void sendEvent(int category, String interest);
    public abstract void sendEventWithValue(int category, String interest, String value);
    public abstract void sendEventWithFlags(int category, String interest, boolean value, int eventCode);
    public abstract void setOption(int category, boolean enable);
    public abstract void setOptionPair(int category, boolean enable, boolean enable2);
    /**
     * Carries arbitrary key-value extras as untyped Objects, so each implementation decides how to
     * read or encode them.
     */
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

    // Screen, setting, purchase, tutorial and scan events reported by the screens.
    public abstract void logActivationCodeSubmitted();
    public abstract void logActivationResult(boolean success);
    public abstract void logDemoModeChanged(int demoMode);
    public abstract void logPurchaseFlowResult(int source, boolean success);
    public abstract void logPurchaseFlowStarted(int source);
    public abstract void logScreenViewed(int screen);
    public abstract void logSettingChanged(int setting, boolean enabled, boolean fromUser);
    public abstract void logTutorialOpened();
    public abstract void onMyAppsClicked();
    public abstract void onMyDeviceClicked();
    public abstract void onMyNetworkClicked();
    public abstract void onScanButtonClicked();
    /**
     * reportAction, trackButtonClick and trackEvent share the same category, action and label
     * signature, so an implementation may route them alike.
     */
    public abstract void reportAction(int category, String action, String label);
    public abstract void reportCategoryClosed();
    public abstract void reportCategoryOpened(int category, int source);
    public abstract void reportEvent(int event);
    public abstract void reportScanCanceled(boolean firstScan);
    public abstract void reportScanFinished(boolean firstScan, int status);
    public abstract void reportScanStarted(boolean firstScan);
    public abstract void reportScreenView(int screen, int source);
    public abstract void reportStatus(int status);
    public abstract void reportTutorialFinished(boolean registered);
    public abstract void setState(int state, boolean enabled);
    public abstract void trackAllowClicked(int screen);
    public abstract void trackButtonClick(int category, String action, String label);
    public abstract void trackClose();
    public abstract void trackEvent(int category, String action, String label);
    public abstract void trackMaybeLaterClicked(int screen);
    public abstract void trackNextPage(int page);
    public abstract void trackPreviousPage(int page, boolean swiped);
    public abstract void trackScreen(int screen);
    /**
     * Overload that adds a source code alongside the screen code.
     */
    public abstract void trackScreen(int screen, int source);
    public abstract void trackScreenShown(int screen);
    public abstract void trackSkip(int page);

    /**
     * Kept per tracker instance and set only through setLevel; being private, it lives in this
     * base class for every subclass.
     */
    private int level;
    public void setLevel(int level) {
        this.level = level;
    }
}
