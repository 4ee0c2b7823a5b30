/*
 * Maps each retry message type to its send handler and answers two questions about types: whether
 * a type is the threat list, and whether app-list aggregation is switched on. Handlers come from
 * injected providers, which are called only when getHandler selects them. The feature-flag source
 * is injected as a ready instance. getHandler logs any type it does not map and returns null for
 * it.
 */
package com.gallarix.core.retry_msg;

import javax.inject.Provider;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.retry_msg.types.RetryMsgType;
import com.gallarix.core.retry_msg.impl.DeviceDetectedAttributesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.GeneralRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.NetworkSecurityRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.PropertiesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.RootDetectionRetryHandler;
import com.gallarix.core.retry_msg.impl.SMSPhishingRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.ServerDetectedAttributesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;

public class RetrySendMsgHandlerFactory {

    /**
     * There are twelve handler providers, one for each kind that is handled; SMS_LIST and SMS_SCAN
     * share one of them.
     */
    Provider<GeneralRetrySendMsgHandler> generalHandlerProvider;
    Provider<AppListRetrySendMsgHandler> appListHandlerProvider;
    Provider<ThreatListRetrySendMsgHandler> threatListHandlerProvider;
    Provider<DeviceConfigurationRetrySendMsgHandler> deviceConfigurationHandlerProvider;
    Provider<PropertiesRetrySendMsgHandler> propertiesHandlerProvider;
    Provider<RootDetectionRetryHandler> rootDetectionHandlerProvider;
    Provider<PolicyRetrySendMsgHandler> policyHandlerProvider;
    Provider<OddRetrySendMsgHandler> oddHandlerProvider;
    Provider<ServerDetectedAttributesRetrySendMsgHandler> serverAttributesHandlerProvider;
    Provider<SMSPhishingRetrySendMsgHandler> smsHandlerProvider;
    Provider<DeviceDetectedAttributesRetrySendMsgHandler> deviceDetectedAttributesHandlerProvider;
    Provider<NetworkSecurityRetrySendMsgHandler> networkSecurityHandlerProvider;
    /**
     * Only isAggregateAppListEnabled reads this field.
     */
    FeatureFlags settings;

    public RetryMsgHandler getHandler(RetryMsgType retryMsgType) {
        // A null type makes this switch throw NullPointerException before any case runs.
        switch (retryMsgType) {
            case GENERAL:
                return generalHandlerProvider.get();
            case APP_LIST:
                return appListHandlerProvider.get();
            case THREAT_LIST:
                return threatListHandlerProvider.get();
            case DEVICE_CONFIGURATION:
                return deviceConfigurationHandlerProvider.get();
            case PROPERTIES_LIST:
                return propertiesHandlerProvider.get();
            case ROOT_DETECTION:
                return rootDetectionHandlerProvider.get();
            case POLICY:
                return policyHandlerProvider.get();
            case SERVER_ATTRIBUTES:
                return serverAttributesHandlerProvider.get();
            // Both SMS types resolve to the same SMSPhishing handler provider.
            case SMS_LIST:
            case SMS_SCAN:
                return smsHandlerProvider.get();
            case DEVICE_DETECTED_ATTRIBUTES:
                return deviceDetectedAttributesHandlerProvider.get();
            case ODD:
                return oddHandlerProvider.get();
            case NETWORK_SECURITY:
                return networkSecurityHandlerProvider.get();
            default:
                LogFacade.logDebug("RetrySendMsgHandlerFactory#createRetrySendMsgHandler wrong retry type: " + retryMsgType.toString());
        }

        // This is reached only from the default branch, so a null result means the type was
        // unmapped.
        return null;
    }

    public boolean isThreatList(RetryMsgType retryMsgType) {
        // Calling equals on the constant means a null argument returns false instead of throwing.
        return RetryMsgType.THREAT_LIST.equals(retryMsgType);
    }

    public boolean isAggregateAppListEnabled(RetryMsgType retryMsgType) {
        // Only APP_LIST consults the flag. Every other type yields false without reading settings,
        // though a null type still throws from the switch.
        switch (retryMsgType) {
            case APP_LIST:
                return settings.isEnabled("android.SYS-22499.aggregate-app-list");
            default:
                return false;
        }
    }
}
