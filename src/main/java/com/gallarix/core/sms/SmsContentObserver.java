/*
 * Debounces content-change notifications into SMS processing runs. The first onChange starts a
 * 2000 ms Timer, the second and third are ignored, and the fourth and later ones cancel and
 * restart it, pushing processing back. When the timer fires, finishBulkChange clears the timer and
 * count under the object lock and then calls SMSProcessor.processSMS(false) outside it.
 */
package com.gallarix.core.sms;

import android.database.ContentObserver;
import android.os.Handler;

import com.gallarix.core.common.logging.LogFacade;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Timer;
import java.util.TimerTask;

public final class SmsContentObserver extends ContentObserver {
    public static final ObserverCompanion companion = new ObserverCompanion(null);
    /**
     * Counts events since the last processing run and is reset to 0 only in finishBulkChange.
     */
    private int changeCount;
    private final SMSProcessor processor;
    private Timer timer;

    public static final class ObserverCompanion {
        private ObserverCompanion() {
        }

        public ObserverCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public SmsContentObserver(Handler handler, SMSProcessor smsProcessor) {
        super(handler);
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        Intrinsics.checkParameterIsNotNull(smsProcessor, "mSMSProcessor");
        this.processor = smsProcessor;
    }

    /**
     * Returning true means changes made by this process itself also reach onChange.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public synchronized void onChange(boolean selfChange) {
        super.onChange(selfChange);
        LogFacade.logVerbose("onChange, selfChange:", Boolean.valueOf(selfChange));
        this.changeCount++;
        if (this.timer != null) {
            // Example: a burst of events starts one timer at event 1 and ignores events 2 and 3.
            // Every event from 4 on restarts the 2 s wait, so a steady burst is processed 2 s
            // after its last event.
            if (this.changeCount > 3) {
                LogFacade.logVerbose("We are in bulk");
                scheduleProcessing();
            } else {
                LogFacade.logVerbose("Already processing, ignore this event");
            }
            return;
        }
        scheduleProcessing();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, which is why a fresh Timer is created
     * each time. Cancelling the old one first leaves at most one pending task.
     */
    public final synchronized void scheduleProcessing() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LogFacade.logInfo("SMSObserverL Time is over, need to handle the onChange event now");
                SmsContentObserver.this.finishBulkChange();
            }
        };
        if (this.timer != null) {
            this.timer.schedule(task, 2000);
        }
    }

    /**
     * State is reset before processing, so a change that arrives during processing starts a
     * fresh cycle.
     */
    public final void finishBulkChange() {
        Timer timer;
        synchronized (this) {
            timer = this.timer;
            this.timer = null;
            this.changeCount = 0;
        }
        try {
            process(false);
        } finally {
            // Cancelling the timer from inside its own task lets the running task finish and then
            // ends that Timer's thread.
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * periodicScan is forwarded unchanged; the debounced path above always passes false.
     */
    public final void process(boolean periodicScan) {
        this.processor.processSMS(periodicScan);
    }
}
