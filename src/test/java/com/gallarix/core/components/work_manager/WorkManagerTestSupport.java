package com.gallarix.core.components.work_manager;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.Robolectric;

import java.util.concurrent.Executor;

/**
 * A WorkManager for this test's application that runs each job on the calling thread, as soon as
 * it may run (delays elapse with Robolectric's clock), in place of the program's own initialisation
 * (the WorkManagerInitializer provider).
 */
public final class WorkManagerTestSupport {

    private WorkManagerTestSupport() {
    }

    public static void start(Context context) {
        Executor now = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(now).setTaskExecutor(now).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        createInitializer();
    }

    /**
     * Android creates the manifest's WorkManagerInitializer once a process, and WorkManager.initialize throws
     * when called again; tests play the process again in one JVM, so the provider is left out once WorkManager
     * is initialised.
     */
    public static void createInitializer() {
        if (WorkManagerImpl.getInstance() == null) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
    }
}
