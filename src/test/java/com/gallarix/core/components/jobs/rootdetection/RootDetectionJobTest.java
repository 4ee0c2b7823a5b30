package com.gallarix.core.components.jobs.rootdetection;

import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ROOT_DETECTION_JOB, which the SDK's start schedules: its report reaches the gateway; without the
 * protected dex (not shipped) the root checks are the mock's, which find nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class RootDetectionJobTest {
    private final SdkProcess process = new SdkProcess();

    public RootDetectionJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void theRootChecksAreReported() throws Exception {
        process.ready();

        SdkProcess.await(() -> process.gateway.requestsTo("/insert_device_properties").stream()
                .anyMatch(r -> r.bodyText().equals("[]")));
    }
}
