package com.gallarix.core.common.service_manager;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.jobs.IJobHandlerFactory;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.work_manager.manager.WorkManagerWrapper;
import com.gallarix.core.injection.Injector;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A started service that runs the job handler of its job type, off the main thread, with the input
 * data the intent carries (see WorkManagerWrapper); a run that asks to be retried is queued again
 * as a job. The service stops when its last run is done.
 */
public abstract class BaseService extends Service {

    IJobHandlerFactory jobHandlerFactory;
    WorkManagerWrapper workManagerWrapper;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    protected abstract String getJobType();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Injector.inject(getApplicationContext(), this);
        final Map<String, Object> inputData = new HashMap<>();
        Bundle extras = intent == null ? null : intent.getBundleExtra(WorkManagerWrapper.EXTRA_INPUT_DATA);
        if (extras != null) {
            for (String key : extras.keySet()) {
                inputData.put(key, extras.get(key));
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runJob(inputData);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void runJob(Map<String, Object> inputData) {
        String type = getJobType();
        try {
            IJobHandler handler = jobHandlerFactory.createJobHandler(type);
            if (handler == null) {
                LogFacade.logWarning("BaseService: no handler for " + type);
            } else if (handler.executeJob(inputData, getApplicationContext()) == IJobHandler.JobHandlerResult.RETRY) {
                // 30 s, as WorkManager waits before its first retry
                workManagerWrapper.startJob(type, 30000L, inputData);
            }
        } catch (Exception e) {
            LogFacade.logError("BaseService: " + type + " failed", e);
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
