package com.gallarix.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * One pending scan of ScanControllerImpl: it collects a status per detection type and hands the
 * whole list to the callback once, when every added type has completed, when the scan is
 * cancelled, or when the time given runs out (the types still pending then get TIMEOUT). A
 * timeDelta of 0 or less, or no unit, means no time limit.
 */
final class PendingScan {
    private static final Timer timer = new Timer("sbm-scan-timeout", true);

    private final SBMScanCallback callback;
    private final Map<Integer, Integer> statuses = new LinkedHashMap<>();
    private final List<Integer> pending = new ArrayList<>();
    private boolean done;
    private TimerTask timeout;

    PendingScan(SBMScanCallback callback, int timeDelta, TimeUnit timeUnit) {
        this.callback = callback;
        if (timeDelta > 0 && timeUnit != null) {
            timeout = new TimerTask() {
                @Override
                public void run() {
                    expire();
                }
            };
            timer.schedule(timeout, timeUnit.toMillis(timeDelta));
        }
    }

    synchronized void addType(int type) {
        if (!pending.contains(type)) {
            pending.add(type);
        }
    }

    /** A status known at once, for a type that is not started. */
    synchronized void setStatus(int type, int status) {
        statuses.put(type, status);
    }

    synchronized void complete(int type, int status) {
        if (pending.remove((Integer) type)) {
            statuses.put(type, status);
            if (pending.isEmpty()) {
                deliver();
            }
        }
    }

    synchronized boolean isDone() {
        return done;
    }

    /** Delivers the statuses known so far; nothing is pending for a cancelled scan. */
    synchronized void cancel() {
        pending.clear();
        deliver();
    }

    private synchronized void expire() {
        for (Integer type : pending) {
            statuses.put(type, SBMScanResult.TIMEOUT);
        }
        pending.clear();
        deliver();
    }

    private void deliver() {
        if (done) {
            return;
        }
        done = true;
        if (timeout != null) {
            timeout.cancel();
        }
        List<SBMScanResult> results = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : statuses.entrySet()) {
            results.add(new SBMScanResult(e.getKey(), e.getValue()));
        }
        if (callback != null) {
            callback.onScanCompleted(results);
        }
    }
}
