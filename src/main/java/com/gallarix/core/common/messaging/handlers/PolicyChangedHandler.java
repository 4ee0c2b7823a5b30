package com.gallarix.core.common.messaging.handlers;

import com.gallarix.core.common.messaging.MessageHandler;
import com.gallarix.core.policy.PolicyDownloadScheduler;

/** POLICY_CHANGE: the policy changed on the server; it is downloaded now. */
public class PolicyChangedHandler implements MessageHandler {
    private final PolicyDownloadScheduler policyDownloadScheduler;

    public PolicyChangedHandler(PolicyDownloadScheduler policyDownloadScheduler) {
        this.policyDownloadScheduler = policyDownloadScheduler;
    }

    @Override
    public void init(String input) {
    }

    @Override
    public void handle() {
        policyDownloadScheduler.downloadNow();
    }
}
