package com.gallarix.core.policy;

import com.gallarix.core.app_manager.AppRecord;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.server.apis.IThreatFactorsServerApiMethod;
import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the gateway for the threat factors of one app (fast analysis): the request names the app
 * and carries its on-device indicators.
 */
public class PolicyApiHandler {

    private final JsonConverter jsonConverter;
    private final DeviceSettings settings;
    private final IThreatFactorsServerApiMethod threatFactorsApi;
    private final ODDUtils oddUtils;
    private final ITrackerUtils trackerUtils;

    public PolicyApiHandler(JsonConverter jsonConverter, DeviceSettings settings,
                            IThreatFactorsServerApiMethod threatFactorsApi, ODDUtils oddUtils,
                            ITrackerUtils trackerUtils) {
        this.jsonConverter = jsonConverter;
        this.settings = settings;
        this.threatFactorsApi = threatFactorsApi;
        this.oddUtils = oddUtils;
        this.trackerUtils = trackerUtils;
    }

    /** The threat factors of the app; the app must be a scanned AppRecord (its id is its hash). */
    public AppThreatFactorsDetails getThreatFactors(AppBasicInfo app) {
        String appId = ((AppRecord) app).getAppID();
        Map<String, Object> request = new HashMap<>();
        request.put("hash", appId);
        request.put("package_name", app.getPackageName());
        request.put("version", app.getVersion());
        request.put("installer", app.getInstaller());
        request.put("indicators", oddUtils.getIndicators(app));
        long start = System.nanoTime();
        AppThreatFactorsDetails details = threatFactorsApi.invokeSyncThreatFactorsRequest(jsonConverter.toJson(request), appId);
        trackerUtils.reportTimeEvent("Fast_Analysis_Request_Time", start);
        LogFacade.logVerbose("Threat factors of", app.getPackageName(), ":", details);
        return details;
    }

    /** The threat factors of the app with the given hash. */
    public AppThreatFactorsDetails getThreatFactorsDetails(String appId) {
        Map<String, Object> request = new HashMap<>();
        request.put("hash", appId);
        return threatFactorsApi.invokeSyncThreatFactorsRequest(jsonConverter.toJson(request), appId);
    }

    public AppThreatFactorsDetails syncThreatFactors(AppRecord app) {
        return getThreatFactors(app);
    }
}
