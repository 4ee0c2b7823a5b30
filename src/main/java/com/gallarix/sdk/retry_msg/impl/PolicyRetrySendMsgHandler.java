package com.gallarix.sdk.retry_msg.impl;

import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.model.policy.Policy;
import com.gallarix.core.policy.PolicyDownloadScheduler;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.sdk.apimethods.PolicyApi;
import com.gallarix.sdk.apimethods.PolicyApiMethod;
import com.gallarix.sdk.settings.SdkConfigStore;

import javax.inject.Provider;

/**
 * Handles POLICY messages: fetches the policy from the SDK gateway, stores it through PolicyUtils
 * and tells the local server. When a policy was already in place, apps, device properties and root
 * are checked again against the new one. A failed download is retried by the scheduler later.
 */
public final class PolicyRetrySendMsgHandler implements com.gallarix.core.retry_msg.PolicyRetrySendMsgHandler {
    private static final String TAG = "PolicyRetrySendMsgHandler";

    private final PolicyDownloadScheduler policyDownloadScheduler;
    private final DevicePropertiesScheduler devicePropertiesScheduler;
    private final PolicyUtils policyUtils;
    private final SdkConfigStore settings;
    private final AppListProcessorManager appListProcessorManager;
    private final RootDetectionScheduler rootDetectionScheduler;
    private final Provider<PolicyApiMethod> policyApiMethod;
    private final LocalServerService localServer;

    public PolicyRetrySendMsgHandler(PolicyDownloadScheduler policyDownloadScheduler,
                                     DevicePropertiesScheduler devicePropertiesScheduler, PolicyUtils policyUtils,
                                     SdkConfigStore settings, AppListProcessorManager appListProcessorManager,
                                     RootDetectionScheduler rootDetectionScheduler,
                                     Provider<PolicyApiMethod> policyApiMethod, LocalServerService localServer) {
        this.policyDownloadScheduler = policyDownloadScheduler;
        this.devicePropertiesScheduler = devicePropertiesScheduler;
        this.policyUtils = policyUtils;
        this.settings = settings;
        this.appListProcessorManager = appListProcessorManager;
        this.rootDetectionScheduler = rootDetectionScheduler;
        this.policyApiMethod = policyApiMethod;
        this.localServer = localServer;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        downloadPolicy();
        return true;
    }

    @Override
    public void downloadPolicy() {
        try {
            Policy policy = policyApiMethod.get().invoke(new PolicyApi.Input(), settings.getServerVersion());
            policyUtils.parsePolicy(policy);
            boolean hadPolicy = settings.getPolicyLastModified() > -1;
            settings.setPolicyLastModified(System.currentTimeMillis());
            LogFacade.logInfo("policy downloaded");
            if (hadPolicy) {
                appListProcessorManager.scheduleOneTimeJob(false, false, TAG);
                devicePropertiesScheduler.runDevicePropertiesJobNow();
                rootDetectionScheduler.runRootDetectionNow();
            }
            localServer.onPolicyDownloaded();
        } catch (Exception e) {
            LogFacade.logError("Failed to download the policy", e);
            policyDownloadScheduler.scheduleRetry();
            localServer.onPolicyDownloadFailed();
        }
    }
}
