package com.gallarix.core.common.jobs;

import android.net.Uri;

import androidx.work.ExistingPeriodicWorkPolicy;

import java.util.Map;

/**
 * Starts, schedules and cancels jobs by type. A job type is run by its IJobHandler; the input data
 * is handed to it.
 * <ul>
 * <li>startJob: one run, now or after a delay. Runs of a type share one queue: KEEP drops a new run
 * while one is pending, APPEND queues it after the pending ones. A unique name gives the runs a
 * queue of their own.</li>
 * <li>schedule: periodic runs every interval (a flex interval, when given, is the window at the end
 * of each period in which a run may happen). getPolicy(true) replaces an existing schedule of the
 * type, getPolicy(false) keeps it.</li>
 * </ul>
 */
public interface IJobEnqueue {

    enum JobHandlerPolicy {
        KEEP,
        APPEND
    }

    void startJob(String type, JobHandlerPolicy policy);

    void startJob(String type, JobHandlerPolicy policy, Map<String, ?> inputData);

    void startJob(String type, JobHandlerPolicy policy, Map<String, ?> inputData, String uniqueName);

    void startJob(String type, JobHandlerPolicy policy, Map<String, ?> inputData, String uniqueName,
                  boolean requiresNetwork);

    void startJob(String type, long delayMillis, Map<String, ?> inputData);

    void startJob(String type, long delayMillis, Map<String, ?> inputData, String uniqueName);

    void startJob(String type, long delayMillis, Map<String, ?> inputData, String uniqueName,
                  boolean requiresNetwork);

    /** One run once something under the content URI changes. */
    void startJobWithContentUriTrigger(String type, JobHandlerPolicy policy, long delayMillis,
                                       Map<String, ?> inputData, String uniqueName, Uri contentUri);

    void schedule(long intervalMillis, String type, Map<String, ?> inputData);

    void schedule(long intervalMillis, String type, Map<String, ?> inputData, ExistingPeriodicWorkPolicy policy);

    void schedule(long intervalMillis, String type, Map<String, ?> inputData, boolean requiresNetwork,
                  long flexIntervalMillis, ExistingPeriodicWorkPolicy policy);

    ExistingPeriodicWorkPolicy getPolicy(boolean replace);

    /** Cancels every run of the type, one-time and periodic. */
    void cancelAllJobsByType(String type);

    void cancelAllPeriodicJobsByType(String type);

    /** Cancels the periodic runs of the type scheduled with that flex interval (-1: none). */
    void cancelAllPeriodicJobsByType(String type, long flexIntervalMillis);
}
