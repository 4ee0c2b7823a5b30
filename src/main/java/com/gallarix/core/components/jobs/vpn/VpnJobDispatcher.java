/*
 * Turns a connectivity-status payload into the input of a status-updates job and enqueues it
 * through IJobEnqueue with the APPEND policy. The address comes from the current VPN settings and
 * is built from the hashed device id. The headers are the library version header plus a JSON
 * content type.
 */
package com.gallarix.core.components.jobs.vpn;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class VpnJobDispatcher {
    private final CommonUtils commonUtils;
    private final VPNSettingsProvider mVPNSettingsProvider;
    private final Utils mUtils;
    private final IJobEnqueue mJobEnqueue;

    public VpnJobDispatcher(VPNSettingsProvider mVPNSettingsProvider, Utils mUtils, CommonUtils mCommonUtils, IJobEnqueue mJobEnqueue) {
        Intrinsics.checkParameterIsNotNull(mVPNSettingsProvider, "mVPNSettingsProvider");
        Intrinsics.checkParameterIsNotNull(mUtils, "mUtils");
        Intrinsics.checkParameterIsNotNull(mCommonUtils, "mCommonUtils");
        Intrinsics.checkParameterIsNotNull(mJobEnqueue, "mJobEnqueue");
        this.mVPNSettingsProvider = mVPNSettingsProvider;
        this.mUtils = mUtils;
        this.commonUtils = mCommonUtils;
        this.mJobEnqueue = mJobEnqueue;
    }

    /**
     * Posts the connectivity status to the gateway through a STATUS_UPDATES_JOB.
     */
    public void sendConnectivityStatus(String payload) {
        // A new map is built on every call, so each enqueued job gets its own input. Settings are
        // read at call time, so a changed URL takes effect on the next send.
        Map<String, Object> data = new HashMap<>();
        data.put(StatusUpdatesJobHandler.ADDRESS_INPUT_DATA_KEY,
                mVPNSettingsProvider.getSettings().getConnectivityStatusUpdateUrl(mUtils.getHashedDeviceId()));
        data.put(StatusUpdatesJobHandler.PAYLOAD_INPUT_DATA_KEY, payload);
        // Headers are passed as a String array of entries in "Name:value" form.
        data.put(StatusUpdatesJobHandler.HEADERS_INPUT_DATA_KEY,
                new String[]{mUtils.getLibraryVersionHeader(), "Content-Type:application/json"});
        mJobEnqueue.startJob(StatusUpdatesJobHandler.JOB_TYPE, IJobEnqueue.JobHandlerPolicy.APPEND, data);
    }
}
