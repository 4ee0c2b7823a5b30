/*
 * Schedules, cancels and immediately starts the ROOT_DETECTION_JOB job type through IJobEnqueue,
 * using the send-device-info interval stored in DeviceSettings.
 */
package com.gallarix.core.root;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;

import java.util.HashSet;

public final class RootDetectionScheduler {

    private final DeviceSettings persistenceManager;
    private final IJobEnqueue jobEnqueue;

    public RootDetectionScheduler(DeviceSettings persistenceManager, IJobEnqueue jobEnqueue) {

        this.persistenceManager = persistenceManager;
        this.jobEnqueue = jobEnqueue;
    }

    public final void scheduleRootDetection(HashSet<String> mChangedProperties) {
        LogFacade.logInfo("Start scheduling root detection service interval: " + persistenceManager.getSendDeviceInfoInterval());

        // True only when the changed-property set contains the interval key; getPolicy turns that
        // into the policy passed to schedule.
        boolean hasChanged = persistenceManager.containsKey(mChangedProperties, "SEND_DEVICE_INFO_INTERVAL");

        jobEnqueue.schedule(persistenceManager.getSendDeviceInfoInterval(), "ROOT_DETECTION_JOB", null, jobEnqueue.getPolicy(hasChanged));
    }

    public final void stop() {
        LogFacade.logInfo("Stopping root detection service scheduler.");
        // Uses the same job type string as scheduleRootDetection and runRootDetectionNow, so the
        // cancellation applies to jobs created by either.
        jobEnqueue.cancelAllJobsByType("ROOT_DETECTION_JOB");
    }

    public final void runRootDetectionNow() {
        LogFacade.logInfo("Run root detection now");
        jobEnqueue.startJob("ROOT_DETECTION_JOB", IJobEnqueue.JobHandlerPolicy.KEEP, null, null, false);
    }
}
