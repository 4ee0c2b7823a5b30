package com.gallarix.core.mitm;

import android.os.Build;

import com.mitigation.vpn.VpnMitigation;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.RetryState;
import com.gallarix.core.common.utils.ForegroundServiceUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.shared.model.DeviceProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages the connectivity (MITM) checks
 */
public class MitmScheduler {

    /**
     * Filled once by the static block below. ArpPoisoning and Captive are reported as defaults but
     * are not in this set, so reportMitmProperties never rewrites them.
     */
    private static final Set<String> mitmPropertyNames = new HashSet<>();

    public static boolean isMitmProperty(String propertyName) {
        return mitmPropertyNames.contains(propertyName);
    }

    static {
        mitmPropertyNames.add(PropertiesConsts.SpecialProperties.CertificatePinning.name());
        mitmPropertyNames.add(PropertiesConsts.SpecialProperties.SSLStripping.name());
        mitmPropertyNames.add(PropertiesConsts.SpecialProperties.InvalidCertificate.name());
    }

    private final Utils utils;
    private ForegroundServiceUtils foregroundServiceUtils;
    private IJobEnqueue jobEnqueue;
    private RetryState connectivityState;
    private VpnMitigation vpnMitigation;
    private DevicePropertiesScheduler propertyReporter;
    private NetworkUtils networkUtils;


    /**
     * Held only in memory per instance; a new MitmScheduler starts as not scheduled.
     */
    private boolean scheduled;

    public MitmScheduler(RetryState connectivityState,
                         DevicePropertiesScheduler propertyReporter,
                         NetworkUtils networkUtils,
                         IJobEnqueue jobEnqueue,
                         VpnMitigation vpnMitigation, Utils utils,
                         ForegroundServiceUtils foregroundServiceUtils) {

        this.connectivityState = connectivityState;
        this.propertyReporter = propertyReporter;
        this.networkUtils = networkUtils;
        this.jobEnqueue = jobEnqueue;
        this.vpnMitigation = vpnMitigation;
        this.utils = utils;
        this.foregroundServiceUtils = foregroundServiceUtils;
    }

    /**
     * Schedule MITM scan
     */
    public void scheduleFromSet(HashSet<String> triggerSet) {
        LogFacade.logInfo("Scheduling the ConnectivityJob in SCHEDULE_MODE");
        scheduleConnectivityJob(triggerSet);
    }

    /**
     * Scan for a MITM once
     *
     * @param forceScan if true, force a scan immediately, no matter what
     */
    public void scan(boolean forceScan) {
        // Runs even before a forced scan, so forcing a scan does not skip periodic scheduling.
        if (!scheduled && connectivityState.isExpired()) {
            LogFacade.logInfo("Scheduling the Mitm since it was not scheduled");
            scheduleConnectivityJob(null);
        }

        // if the force scan was issues - start a job immediately
        if (forceScan) {
            LogFacade.logInfo("Scheduling the Mitm in force mode");
            startConnectivityJob();
        } else {
            // A stored timestamp ahead of the current DateTime value acts as a grace period that blocks
            // non-forced scans only.
            long expirationTime = connectivityState.getLastTimestamp();
            if (expirationTime > new DateTime(DateTimeZone.UTC).getMillis()) {
                LogFacade.logWarning("Not trying to perform mitm check. Grace period is until "
                        + new DateTime(expirationTime).toString());
                return;
            }
            LogFacade.logInfo("Scanning the Mitm");
            // start a job only if we are in the needed state
            if (connectivityState.isDown()) {
                startConnectivityJob();
            }
        }
    }

    /**
     * Schedule the connectivity job
     */
    private void scheduleConnectivityJob(HashSet<String> triggerSet) {
        // only schedule the job if we are connected to wifi!
        if (utils.isWifiConnected()) {
            long delay = connectivityState.getDelay();
            LogFacade.logInfo("Scheduling the Mitm in CONNECTIVITY_JOB interval " + delay);

            // if the interval is less than 15 minutes (900,000 millis)
            // the periodic job gets a flex interval of 2000
            int flexInterval = (delay < 900000) ? 2000 : -1;
            // The job policy depends on whether the trigger set holds "mitm_schedule_interval".
            // scan() passes null here.
            boolean containsKey = connectivityState.containsKey(triggerSet, "mitm_schedule_interval");
            jobEnqueue.schedule(delay, "CONNECTIVITY_JOB", null, false, flexInterval, jobEnqueue.getPolicy(containsKey));
            scheduled = true;
        } else {
            LogFacade.logInfo(" We are not connected to WiFi, we will not schedule MiTM scans");
            // Resetting the flag lets a later scan() schedule again once the retry state has
            // expired.
            scheduled = false;
        }
    }

    /**
     * Start a connectivity (scan/detection) job now
     */
    private void startConnectivityJob() {
        // start the job in any case, even though it might be identical to the previous piriodic job
        jobEnqueue.startJob("CONNECTIVITY_JOB", IJobEnqueue.JobHandlerPolicy.KEEP, null, null, false);
    }

    /**
     * Cancel the crepeating connectivity detection jobs
     */
    private void cancelConnectivityJobs() {
        // Below API 24 (N), the jobs are always cancelled, whatever the foreground service state.
        if (foregroundServiceUtils.isForegroundServiceRunning() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // we are probably in a foreground service, we can relay on the connectivity events
            // wanted on foreground service, failover on older SDK
            LogFacade.logInfo("We can cancel the job and the periodic jobs since we can rely on the connectivity change events");
            jobEnqueue.cancelAllJobsByType("CONNECTIVITY_JOB");
            // 2000 matches the flex interval used when scheduling delays under 900,000 ms.
            jobEnqueue.cancelAllPeriodicJobsByType("CONNECTIVITY_JOB", 2000);
            scheduled = false;
        } else {
            // we might not work in a foreground service, we can NOT relay on the connectivity events
            // we will not cancel the scheduling!
            LogFacade.logInfo("Since we can't rely on connectivity change events we will not " +
                    "cancel the CONNECTIVITY_JOB scheduling");
        }
    }

    /**
     * Called when the connectivity changes.
     */
    public void onConnectivityChanged() {
        // cancel the connectivity jobs immediately on any change in connectivity
        // new jobs/checks will be scheduled as needed
        cancelConnectivityJobs();
    }

    /**
     * Disconnected from the Wifi, we are cancelling the MiTM scans and reporting no MiTM
     */
    public boolean stopOnWifiLost() {
        // We are only cancelling connectivity jobs.
        cancelConnectivityJobs();
        LogFacade.logInfo("Stopping ConnectivityJob since we are not on wifi anymore");
        // The cast selects the List overload. This resets the VPN mitigation flag and reports all
        // five connectivity properties as false.
        return reportNoMitm((List<DeviceProperty>)null);
    }

    public boolean reportMitmProperties(List<DeviceProperty> mitmProperties) {
        // Only a value exactly equal to "true" counts. hasMitm reflects the raw values before any
        // override, so mitigation stays active while a MITM property was true even if it is
        // reported as false.
        if (vpnMitigation.isMitigationEnabled()) {
            boolean mitigated = vpnMitigation.isMitigationWorking();
            boolean hasMitm = false;
            for (DeviceProperty p : mitmProperties) {
                if (MitmScheduler.isMitmProperty(p.getKey())) {
                    boolean isTrue = p.getValue().equals("true");
                    hasMitm = hasMitm || isTrue;
                    if (mitigated && isTrue) {
                        p.setValue(false);
                        LogFacade.logInfo("Vpn mitigation is working: setting mitm props to false");
                    }
                }
            }
            // Set whether or not mitigation is working.
            vpnMitigation.setMitigationActive(hasMitm);
        }
        return propertyReporter.reportPropertiesIfChanged(mitmProperties, 100, true, true);
    }

    public boolean reportNoMitm(List<DeviceProperty> properties) {
        LogFacade.logVerbose(new Object[]{"reportNoMitm"});
        return reportDefaultProperties(properties, true);
    }

    /**
     * Reports all the connectivity properties as "false", together with the given properties.
     */
    private boolean reportDefaultProperties(List<DeviceProperty> properties, boolean resetVpn) {
        if (resetVpn) {
            vpnMitigation.setMitigationActive(false);
        }
        // Built once and shared by all five default properties.
        String additionalData = networkUtils.addDefaultConnectionData(null).toString();

        List<DeviceProperty> props = new ArrayList<>();
        // Caller properties come first and the defaults are always appended. A caller property
        // with one of these names therefore appears twice in the list.
        if (properties != null)
            props.addAll(properties);
        props.add(new DeviceProperty(PropertiesConsts.SpecialProperties.ArpPoisoning.name(), false, additionalData));
        props.add(new DeviceProperty(PropertiesConsts.SpecialProperties.SSLStripping.name(), false, additionalData));
        props.add(new DeviceProperty(PropertiesConsts.SpecialProperties.CertificatePinning.name(), false, additionalData));
        props.add(new DeviceProperty(PropertiesConsts.SpecialProperties.InvalidCertificate.name(), false, additionalData));
        props.add(new DeviceProperty(PropertiesConsts.SpecialProperties.Captive.name(), false, additionalData));
        return propertyReporter.reportPropertiesIfChanged(props, 100, true, true);
    }
}
