package com.gallarix.core.retry_msg.impl;

import android.content.Context;

import com.gallarix.core.app_manager.AndroidAppsWrapper;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.app_manager.AppRecord;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.IPolicyUtils;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.common.utils.ScannedAppsUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.fastanalysis.FastAnalysisJobHandler;
import com.gallarix.core.components.packages.PackageHandler;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.exceptions.NetworkConnectException;
import com.gallarix.core.exceptions.RuntimeIOException;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.model.EventMsg;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.model.policy.AppThreatFactors;
import com.gallarix.core.policy.PolicyApiHandler;
import com.gallarix.core.policy.threatfactors.AppThreatFactorsCache;
import com.gallarix.core.retry_msg.MsgHandler;
import com.gallarix.core.retry_msg.RetryMsgHandler;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.core.threats.ThreatManager;
import com.gallarix.core.threats.ThreatResultsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks the scanned apps for threats: against the policy, and by the threat factors the gateway
 * gives for each app (kept in a cache; apps checked before are not asked again), and hands the
 * threats to the results listener. THREAT_LIST messages carry a full app list; FAST_ANALYSIS
 * events carry new apps, which go to the fast-analysis job, whose results come back through
 * onSyncResults.
 */
public class ThreatListRetrySendMsgHandler implements RetryMsgHandler, MsgHandler {

    private final Context context;
    private final Utils utils;
    private final ThreatManager threatManager;
    private final DevicePropertyDao devicePropertyDao;
    private final DeviceSettings settings;
    private final PackageHandler packageHandler;
    private final IPolicyUtils policyUtils;
    private final PolicyApiHandler policyApiHandler;
    private final AppThreatFactorsCache threatFactorsCache;
    private final StatusNotifier statusNotifier;
    private final ScannedAppsUtils scannedAppsUtils;
    private final ODDUtils oddUtils;
    private final IJobEnqueue jobEnqueue;
    private final ThreatResultsListener threatResultsListener;
    private final JsonConverter jsonConverter;

    public ThreatListRetrySendMsgHandler(Context context, Utils utils, ThreatManager threatManager,
                                         DevicePropertyDao devicePropertyDao, DeviceSettings settings,
                                         PackageHandler packageHandler, IPolicyUtils policyUtils,
                                         PolicyApiHandler policyApiHandler, AppThreatFactorsCache threatFactorsCache,
                                         StatusNotifier statusNotifier, ScannedAppsUtils scannedAppsUtils,
                                         ODDUtils oddUtils, IJobEnqueue jobEnqueue,
                                         ThreatResultsListener threatResultsListener, JsonConverter jsonConverter) {
        this.context = context;
        this.utils = utils;
        this.threatManager = threatManager;
        this.devicePropertyDao = devicePropertyDao;
        this.settings = settings;
        this.packageHandler = packageHandler;
        this.policyUtils = policyUtils;
        this.policyApiHandler = policyApiHandler;
        this.threatFactorsCache = threatFactorsCache;
        this.statusNotifier = statusNotifier;
        this.scannedAppsUtils = scannedAppsUtils;
        this.oddUtils = oddUtils;
        this.jobEnqueue = jobEnqueue;
        this.threatResultsListener = threatResultsListener;
        this.jsonConverter = jsonConverter;
    }

    /**
     * A THREAT_LIST message. False (try again later) without a network; a server that is down
     * throws on, so that the queue backs off.
     */
    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        AndroidAppsWrapper apps = jsonConverter.parseAppsWrapper(retryMsg.payload);
        statusNotifier.reportWithDetail(StatusNotifier.StatusType.AnalyzeApps, "");
        try {
            List<BasicThreatModel> threats = new ArrayList<>();
            policyUtils.checkInPolicy(apps.appList, threats);
            if (!apps.offline) {
                Set<String> scanned = scannedAppsUtils.getAppIdsSet();
                List<AppThreatFactorsDetails> details = new ArrayList<>();
                for (AppRecord app : apps.appList) {
                    try {
                        AppThreatFactorsDetails found = threatFactorsOf(app, scanned.contains(app.getAppID()));
                        if (found != null) {
                            details.add(found);
                        }
                        scanned.add(app.getAppID());
                    } catch (RuntimeIOException e) {
                        // not recorded as scanned, so the next threat list asks for it again
                        LogFacade.logWarningWithThrowable("No threat factors for " + app.getPackageName(), e);
                    }
                }
                policyUtils.checkThreatFactors(details, AppListManager.mapByAppId(apps.appList), threats);
                scannedAppsUtils.saveAll(scanned);
            }
            LogFacade.logInfo("Threat list of " + apps.appList.size() + " apps: " + threats.size() + " threats");
            threatResultsListener.onApplicationsResults(threats, apps.newInstall, false, apps);
            return true;
        } catch (NetworkConnectException e) {
            LogFacade.logWarningWithThrowable("Threat list check failed, no network", e);
            return false;
        } finally {
            statusNotifier.report(StatusNotifier.StatusType.AnalyzeApps);
        }
    }

    /** The cached threat factors of the app; asks the gateway for apps not checked before (a failed request throws on). */
    private AppThreatFactorsDetails threatFactorsOf(AppRecord app, boolean checkedBefore) {
        AppThreatFactors cached = threatFactorsCache.getThreatFactors(app.getAppID());
        if (cached != null) {
            return cached.toAppThreatFactorsDetails();
        }
        if (checkedBefore) {
            return null;
        }
        AppThreatFactorsDetails details = policyApiHandler.getThreatFactors(app);
        if (details != null) {
            threatFactorsCache.cacheThreatFactors(details, app.getAppID(), threatFactorsCache.getRandomTtl());
        }
        return details;
    }

    /** FAST_ANALYSIS events: each event's apps go to the fast-analysis job. */
    @Override
    public boolean handleMsgs(List<EventMsg> eventMsgs) {
        for (EventMsg eventMsg : eventMsgs) {
            AndroidAppsWrapper apps = jsonConverter.parseAppsWrapper(eventMsg.data);
            statusNotifier.reportWithDetail(StatusNotifier.StatusType.FastAnalysis, "");
            jobEnqueue.startJob("FAST_ANALYSIS_JOB", IJobEnqueue.JobHandlerPolicy.APPEND,
                    FastAnalysisJobHandler.Companion.buildInputData(apps.appList));
        }
        return true;
    }

    /** The threat factors the fast analysis got for the apps (by app id). */
    public void onSyncResults(List<AppThreatFactorsDetails> threatFactors, Map<String, AppRecord> appsById) {
        List<BasicThreatModel> threats = new ArrayList<>();
        for (AppThreatFactorsDetails details : threatFactors) {
            threatFactorsCache.cacheThreatFactors(details, details.getHash(), threatFactorsCache.getRandomTtl());
        }
        policyUtils.checkThreatFactors(threatFactors, appsById, threats);
        LogFacade.logInfo("Fast analysis of " + appsById.size() + " apps: " + threats.size() + " threats");
        threatResultsListener.onAppsSyncResult(threats);
        statusNotifier.report(StatusNotifier.StatusType.FastAnalysis);
    }
}
