/*
 * Debounces bursts of network-change events on the main looper. Once events stop for the
 * stabilization delay, it starts the connectivity job once. The post count decides whether to
 * schedule, ignore or push back the pending run, and run resets the count.
 */
package com.gallarix.core.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.logging.LogFacade;

import java.util.concurrent.TimeUnit;

public class NetworkChangeBulkDetector implements Runnable {

    private static final long STABILIZATION_DELAY = TimeUnit.SECONDS.toMillis(2);

    private Handler mainLooperHandler;

    private int count;

    private IJobEnqueue jobEnqueue;

    public NetworkChangeBulkDetector(IJobEnqueue jobEnqueue) {
        this.jobEnqueue = jobEnqueue;
        this.count = 0;
        this.mainLooperHandler = new Handler(Looper.getMainLooper());
    }

    public void post() {
        // Example with events at 0, 0.5, 1 and 1.5 s: the first schedules run at 2 s and the next
        // two are ignored. The fourth, at count 3, cancels and reschedules for 3.5 s, and every
        // later event in the burst pushes it back again.
        switch (count) {
            case 0:
                mainLooperHandler.postDelayed(this, STABILIZATION_DELAY);
                break;

            case 1:
            case 2:
                LogFacade.logInfo(String.format("Received event less than %s millis ago, ignoring..", STABILIZATION_DELAY));
                break;

            default:
                mainLooperHandler.removeCallbacks(this);
                mainLooperHandler.postDelayed(this, STABILIZATION_DELAY);
                LogFacade.logInfo("Bulk detected, resetting the delay");
                break;
        }

        ++count;
    }

    @Override
    public void run() {
        count = 0;
        LogFacade.logInfo("Network stabilized, invoking handling logic");
        jobEnqueue.startJob("CONNECTIVITY_CHANGE_JOB", IJobEnqueue.JobHandlerPolicy.KEEP,
                null, null, false);
    }
}
