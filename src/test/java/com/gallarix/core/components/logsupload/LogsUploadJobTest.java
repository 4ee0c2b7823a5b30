package com.gallarix.core.components.logsupload;

import static org.junit.Assert.assertTrue;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

/**
 * LOGS_UPLOADER_JOB as LogUploadManager starts it for a log request: the device's logcat, process
 * list and properties are collected into the SDK's log directory (the SDK build uploads nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class LogsUploadJobTest {
    private final SdkProcess process = new SdkProcess();

    public LogsUploadJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void theDeviceLogsAreCollected() throws Exception {
        process.ready();

        process.jobs().startJob("LOGS_UPLOADER_JOB", IJobEnqueue.JobHandlerPolicy.KEEP, Collections.singletonMap(
                "com.lacoon.common.logging.ACTION_ALARM_USER_REQUESTED_TO_LOAD", "_REPORT_General.to_ticket-1"));

        // (the shell tools that fill them are Android's: on this host the files stay empty)
        File logs = LogFacade.getLogDirectory(process.context);
        SdkProcess.await(() -> new File(logs, "properties.log").exists());
        assertTrue(new File(logs, "logcat.log").exists());
        assertTrue(new File(logs, "processList.log").exists());
    }
}
