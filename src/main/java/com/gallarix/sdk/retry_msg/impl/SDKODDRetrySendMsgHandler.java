package com.gallarix.sdk.retry_msg.impl;

import android.content.Context;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.policy.OddYaraDownloadScheduler;
import com.velrino.odd.YaraRuleSet;

/**
 * Handles ODD messages: loads the rule sets in use into the on-device detector. Without the native
 * library the load is tried again later.
 */
public final class SDKODDRetrySendMsgHandler implements com.gallarix.core.retry_msg.OddRetrySendMsgHandler {
    private final OddYaraDownloadScheduler oddScheduler;
    private final ODDUtils oddUtils;
    private final DeviceSettings settings;
    private final Context context;
    private final NativeApi nativeApi;

    public SDKODDRetrySendMsgHandler(OddYaraDownloadScheduler oddScheduler, ODDUtils oddUtils, DeviceSettings settings,
                                     Context context, NativeApi nativeApi) {
        this.oddScheduler = oddScheduler;
        this.oddUtils = oddUtils;
        this.settings = settings;
        this.context = context;
        this.nativeApi = nativeApi;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        if (!nativeApi.loadLibrary()) {
            LogFacade.logWarning("Native library missing, ODD rules load postponed");
            oddScheduler.scheduleRetry();
            return true;
        }
        for (YaraRuleSet ruleSet : YaraRuleSet.values()) {
            if (ruleSet.isInUse()) {
                oddUtils.updateYaraRules(ruleSet);
            }
        }
        return true;
    }
}
