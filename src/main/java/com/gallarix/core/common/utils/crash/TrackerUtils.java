package com.gallarix.core.common.utils.crash;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.ITrackerUtils;

import java.util.concurrent.TimeUnit;

/** Timing events and caught exceptions, written to the SDK's log. */
public class TrackerUtils implements ITrackerUtils {

    @Override
    public void reportTimeEvent(String name, long startNanos) {
        LogFacade.logInfo(name + " took " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos) + " ms");
    }

    @Override
    public void logException(Throwable e) {
        LogFacade.logError("Tracked exception", e);
    }
}
