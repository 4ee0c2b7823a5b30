/*
 * Routes statistics events into one protected sendStatistics hook that takes a severity code, a
 * category code, an action, an optional hash string and a cause string. The public methods fix the
 * severity to high and the category to Good or APK. The Throwable overloads first turn the cause
 * into a short root-cause message through mUtils. The base hook is empty, so nothing is sent
 * unless a subclass overrides it.
 */
package com.gallarix.core.common.utils;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.http.IAjaxUtils;
import com.gallarix.core.configuration.VPNSettingsProvider;

public class DeviceStatisticsUtils {

    /**
     * Severity and category codes
     */
    public static final String SEVERITY_NONE = "NN";
    public static final String SEVERITY_WARNING = "WN";
    public static final String SEVERITY_HIGH = "HI";
    public static final String SEVERITY_INFO = "INFO";

    public static final String CATEGORY_GOOD = "Good";
    public static final String CATEGORY_APK = "APK";

    Utils mUtils;
    VPNSettingsProvider mVPNSettingsProvider;
    IAjaxUtils mSimpleAjaxUtils;
    DeviceSettings mPersistenceManager;

    public DeviceStatisticsUtils(VPNSettingsProvider vpnSettingsProvider,
                                 Utils utils,
                                 IAjaxUtils simpleAjaxUtils,
                                 DeviceSettings persistenceManager) {
        mVPNSettingsProvider = vpnSettingsProvider;
        mUtils = utils;
        mSimpleAjaxUtils = simpleAjaxUtils;
        mPersistenceManager = persistenceManager;
    }

    /**
     * Leaves mPersistenceManager null, so any code that reads it must allow for that.
     */
    public DeviceStatisticsUtils(VPNSettingsProvider vpnSettingsProvider,
                                 Utils utils,
                                 IAjaxUtils simpleAjaxUtils) {
        mVPNSettingsProvider = vpnSettingsProvider;
        mUtils = utils;
        mSimpleAjaxUtils = simpleAjaxUtils;
    }

    public void sendGoodDynamicsEvent(String goodDynamicsEvent, Throwable cause) {
        sendStatistics(SEVERITY_HIGH, CATEGORY_GOOD, goodDynamicsEvent, null, cause);
    }

    public void sendGoodDynamicsEvent(String goodDynamicsEvent, String extraString, String cause) {
        sendStatistics(SEVERITY_HIGH, CATEGORY_GOOD, goodDynamicsEvent, extraString, cause);
    }

    /**
     * Passes an empty cause string rather than null.
     */
    public void sendGoodDynamicsEvent(String goodDynamicsEvent) {
        sendStatistics(SEVERITY_HIGH, CATEGORY_GOOD, goodDynamicsEvent, null, "");
    }

    /**
     * Upload APK statistics
     */
    public void sendUploadAPKEvent(String event, String hashCode, Throwable cause) {
        // The hash code travels in the hook's apkHashCode slot.
        sendStatistics(SEVERITY_HIGH, CATEGORY_APK, event, hashCode, cause);
    }

    /**
     * Being private, this overload cannot be overridden, and every path ends in the String
     * overload; both constructors set mUtils, which this needs.
     */
    private void sendStatistics(String severity, String category, String action, String apkHashCode, Throwable cause) {
        String causeToString = mUtils.getShortRootCauseMessage(cause);
        sendStatistics(severity, category, action, apkHashCode, causeToString);
    }

    // Does nothing here; subclasses may send the event
    protected void sendStatistics(String severity, String category, String action, String apkHashCode, String causeToString) {

    }

}
