package com.gallarix.core.common.work_manager.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ForegroundServiceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs by type through WorkManager, the worker of each type given by getWorkerClass. While the
 * SDK's foreground service runs, one-time runs of a type that has a service (getServiceClass) start
 * that service instead, now or, after a delay, from an alarm: a started service may run then, and
 * it runs at once.
 */
public abstract class WorkManagerWrapper implements IJobEnqueue {

    /** The extra of a service intent that holds the job's input data. */
    public static final String EXTRA_INPUT_DATA = "job_input_data";

    protected final Context context;
    protected final DeviceSettings persistenceManager;
    private final AlarmManager alarmManager;
    private final ForegroundServiceUtils foregroundServiceUtils;

    public WorkManagerWrapper(Context context, DeviceSettings persistenceManager, AlarmManager alarmManager,
                              ForegroundServiceUtils foregroundServiceUtils) {
        this.context = context.getApplicationContext();
        this.persistenceManager = persistenceManager;
        this.alarmManager = alarmManager;
        this.foregroundServiceUtils = foregroundServiceUtils;
    }

    public abstract Class<? extends Service> getServiceClass(String type);

    public abstract Class<? extends Worker> getWorkerClass(String type);

    @Override
    public void startJob(String type, JobHandlerPolicy policy) {
        startJob(type, policy, null, null, false);
    }

    @Override
    public void startJob(String type, JobHandlerPolicy policy, Map<String, ?> inputData) {
        startJob(type, policy, inputData, null, false);
    }

    @Override
    public void startJob(String type, JobHandlerPolicy policy, Map<String, ?> inputData, String uniqueName) {
        startJob(type, policy, inputData, uniqueName, false);
    }

    @Override
    public void startJob(String type, JobHandlerPolicy policy, Map<String, ?> inputData, String uniqueName,
                         boolean requiresNetwork) {
        enqueue(type, policy, 0, inputData, uniqueName, requiresNetwork, null);
    }

    @Override
    public void startJob(String type, long delayMillis, Map<String, ?> inputData) {
        startJob(type, delayMillis, inputData, null, false);
    }

    @Override
    public void startJob(String type, long delayMillis, Map<String, ?> inputData, String uniqueName) {
        startJob(type, delayMillis, inputData, uniqueName, false);
    }

    /** A delayed run replaces a pending delayed run of the type (or of the unique name). */
    @Override
    public void startJob(String type, long delayMillis, Map<String, ?> inputData, String uniqueName,
                         boolean requiresNetwork) {
        enqueue(type, null, delayMillis, inputData, uniqueName, requiresNetwork, null);
    }

    @Override
    public void startJobWithContentUriTrigger(String type, JobHandlerPolicy policy, long delayMillis,
                                              Map<String, ?> inputData, String uniqueName, Uri contentUri) {
        enqueue(type, policy, delayMillis, inputData, uniqueName, false, contentUri);
    }

    private void enqueue(String type, JobHandlerPolicy policy, long delayMillis, Map<String, ?> inputData,
                         String uniqueName, boolean requiresNetwork, Uri contentUri) {
        Class<? extends Service> serviceClass = getServiceClass(type);
        if (contentUri == null && serviceClass != null && foregroundServiceUtils.isForegroundServiceRunning()) {
            startService(type, serviceClass, delayMillis, inputData);
            return;
        }
        Class<? extends Worker> workerClass = getWorkerClass(type);
        if (workerClass == null) {
            LogFacade.logWarning("WorkManagerWrapper: no worker for job type " + type);
            return;
        }
        Constraints.Builder constraints = new Constraints.Builder();
        if (requiresNetwork) {
            constraints.setRequiredNetworkType(NetworkType.CONNECTED);
        }
        if (contentUri != null) {
            constraints.addContentUriTrigger(contentUri, true);
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(workerClass)
                .setInputData(toData(inputData))
                .setInitialDelay(Math.max(delayMillis, 0), TimeUnit.MILLISECONDS)
                .setConstraints(constraints.build())
                .addTag(type)
                .build();
        // A failed run must not fail the runs queued after it, so APPEND appends to a chain whose
        // failed runs are dropped first.
        ExistingWorkPolicy workPolicy = policy == null ? ExistingWorkPolicy.REPLACE
                : policy == JobHandlerPolicy.APPEND ? ExistingWorkPolicy.APPEND_OR_REPLACE : ExistingWorkPolicy.KEEP;
        String name = type + (uniqueName == null ? "" : "_" + uniqueName) + (policy == null ? "_delayed" : "");
        LogFacade.logInfo("WorkManagerWrapper: start " + name + " in " + delayMillis + " ms");
        workManager().enqueueUniqueWork(name, workPolicy, request);
    }

    private void startService(String type, Class<? extends Service> serviceClass, long delayMillis,
                              Map<String, ?> inputData) {
        Intent intent = new Intent(context, serviceClass).putExtra(EXTRA_INPUT_DATA, toBundle(inputData));
        if (delayMillis <= 0) {
            LogFacade.logInfo("WorkManagerWrapper: start service for " + type);
            context.startService(intent);
        } else {
            LogFacade.logInfo("WorkManagerWrapper: start service for " + type + " in " + delayMillis + " ms");
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis,
                    servicePendingIntent(serviceClass, intent));
        }
    }

    private PendingIntent servicePendingIntent(Class<? extends Service> serviceClass, Intent intent) {
        return PendingIntent.getService(context, serviceClass.getName().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void schedule(long intervalMillis, String type, Map<String, ?> inputData) {
        schedule(intervalMillis, type, inputData, false, -1, ExistingPeriodicWorkPolicy.KEEP);
    }

    @Override
    public void schedule(long intervalMillis, String type, Map<String, ?> inputData, ExistingPeriodicWorkPolicy policy) {
        schedule(intervalMillis, type, inputData, false, -1, policy);
    }

    @Override
    public void schedule(long intervalMillis, String type, Map<String, ?> inputData, boolean requiresNetwork,
                         long flexIntervalMillis, ExistingPeriodicWorkPolicy policy) {
        Class<? extends Worker> workerClass = getWorkerClass(type);
        if (workerClass == null) {
            LogFacade.logWarning("WorkManagerWrapper: no worker for job type " + type);
            return;
        }
        PeriodicWorkRequest.Builder builder = flexIntervalMillis > 0
                ? new PeriodicWorkRequest.Builder(workerClass, intervalMillis, TimeUnit.MILLISECONDS,
                flexIntervalMillis, TimeUnit.MILLISECONDS)
                : new PeriodicWorkRequest.Builder(workerClass, intervalMillis, TimeUnit.MILLISECONDS);
        Constraints.Builder constraints = new Constraints.Builder();
        if (requiresNetwork) {
            constraints.setRequiredNetworkType(NetworkType.CONNECTED);
        }
        PeriodicWorkRequest request = builder.setInputData(toData(inputData))
                .setConstraints(constraints.build())
                .addTag(type)
                .build();
        LogFacade.logInfo("WorkManagerWrapper: schedule " + type + " every " + intervalMillis + " ms");
        workManager().enqueueUniquePeriodicWork(periodicName(type, flexIntervalMillis), policy, request);
    }

    @Override
    public ExistingPeriodicWorkPolicy getPolicy(boolean replace) {
        return replace ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP;
    }

    @Override
    public void cancelAllJobsByType(String type) {
        LogFacade.logInfo("WorkManagerWrapper: cancel all " + type);
        workManager().cancelAllWorkByTag(type);
        Class<? extends Service> serviceClass = getServiceClass(type);
        if (serviceClass != null) {
            alarmManager.cancel(servicePendingIntent(serviceClass, new Intent(context, serviceClass)));
        }
    }

    @Override
    public void cancelAllPeriodicJobsByType(String type) {
        cancelAllPeriodicJobsByType(type, -1);
    }

    @Override
    public void cancelAllPeriodicJobsByType(String type, long flexIntervalMillis) {
        LogFacade.logInfo("WorkManagerWrapper: cancel periodic " + type);
        workManager().cancelUniqueWork(periodicName(type, flexIntervalMillis));
    }

    protected WorkManager workManager() {
        return WorkManager.getInstance(context);
    }

    private static String periodicName(String type, long flexIntervalMillis) {
        return type + "_periodic" + (flexIntervalMillis > 0 ? "_" + flexIntervalMillis : "");
    }

    private static Data toData(Map<String, ?> inputData) {
        Data.Builder data = new Data.Builder();
        if (inputData != null) {
            data.putAll(new HashMap<String, Object>(inputData));
        }
        return data.build();
    }

    /** The input data as intent extras (the types Data takes: text, numbers, booleans, text arrays). */
    private static Bundle toBundle(Map<String, ?> inputData) {
        Bundle bundle = new Bundle();
        if (inputData != null) {
            for (Map.Entry<String, ?> e : inputData.entrySet()) {
                Object v = e.getValue();
                if (v instanceof Boolean) {
                    bundle.putBoolean(e.getKey(), (Boolean) v);
                } else if (v instanceof Integer) {
                    bundle.putInt(e.getKey(), (Integer) v);
                } else if (v instanceof Long) {
                    bundle.putLong(e.getKey(), (Long) v);
                } else if (v instanceof String[]) {
                    bundle.putStringArray(e.getKey(), (String[]) v);
                } else if (v != null) {
                    bundle.putString(e.getKey(), v.toString());
                }
            }
        }
        return bundle;
    }
}
