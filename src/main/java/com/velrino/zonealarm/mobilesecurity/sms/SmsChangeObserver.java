/*
 * Debounces SMS content-change notifications into one scan request. The first change starts a
 * two-second timer. While that timer is pending, further changes are ignored until more than three
 * have been counted. After that, each new change restarts the timer. When the timer fires,
 * processChange clears the shared timer and counter under the object lock, then asks the
 * SmsManager singleton for a content-change scan.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;

import java.util.Timer;
import java.util.TimerTask;

class SmsChangeObserver extends ContentObserver
{
    /**
     * Counts changes since the last processed batch; it is reset only in processChange.
     */
    private int changeCount = 0;
    private final ContentResolver resolver;
    private final Context context;
    /**
     * Non-null while a scan is pending; onChange uses it to tell a pending batch from an idle
     * state.
     */
    private Timer timer;

    SmsChangeObserver(Context context, ContentResolver resolver)
    {
        // A null Handler means onChange is not posted to a looper.
        super(null);
        AppLogger.info("init");
        this.context = context;
        this.resolver = resolver;
    }

    @Override
    public synchronized void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        AppLogger.debug("onChange, selfChange:" + selfChange);

        changeCount++;
        if (timer != null)
        {
            // Example: change 1 schedules the timer, changes 2 and 3 are dropped, and changes 4, 5
            // and so on each restart the two-second wait, so a burst scans once about 2 s after
            // its last change.
            if (changeCount > 3)
            {
                AppLogger.debug("We are in bulk");
                scheduleProcessing();
            }
            else
            {
                AppLogger.debug("Already processing, ignore this event");
            }

            return;
        }

        scheduleProcessing();
    }

    private synchronized void scheduleProcessing()
    {
        // Cancelling the old Timer first keeps at most one pending task, and stops its thread.
        if (timer != null)
        {
            timer.cancel();
        }

        timer = new Timer();
        final TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                AppLogger.info("Time is over, need to handle the onChange event now");
                processChange();
            }
        };

        timer.schedule(task, 2000);
    }

    private void processChange()
    {
        // State is reset before the scan request, on the timer's thread while onChange runs on a
        // binder thread, so a change that arrives during the request starts a fresh cycle.
        Timer timer;
        synchronized (this)
        {
            timer = this.timer;
            this.timer = null;
            changeCount = 0;
        }
        try
        {
            AppLogger.debug("Change event has been detected");
            SmsManager manager = SmsManager.getInstance();
            // 2: scan triggered by a content change
            manager.performScan(2);
        }
        catch (Exception e)
        {
            AppLogger.error("Failed to check for sms change", e);
        }
        finally
        {
            // The field was already nulled above, so only this local reference can end the Timer
            // thread that ran the task.
            if (timer != null)
            {
                timer.cancel();
            }
        }
    }
}
