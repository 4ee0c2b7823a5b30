package com.gallarix.core.components.jobs.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SERVER_DETECTED_ATTRIBUTES_JOB (ServerAttributesScheduler's job): the attributes the gateway
 * detected for the device are fetched, one the policy names becomes a threat of the SDK, and the next
 * poll is scheduled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class ServerAttributesJobTest {
    private final SdkProcess process = new SdkProcess();

    public ServerAttributesJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void anAttributeThePolicyNamesBecomesAThreat() throws Exception {
        process.gateway.setPolicy("{\"groups\":[{\"group\":\"device\",\"summary\":\"Device at risk\"}],"
                + "\"mitigations\":[{\"threat\":\"SIM_SWAP\",\"group\":\"device\"}]}");
        process.gateway.setServerAttributes("[{\"name\":\"SimSwapped\",\"threatFactor\":\"SIM_SWAP\",\"sha\":\"attr-1\"}]");
        process.ready();

        process.jobs().startJob("SERVER_DETECTED_ATTRIBUTES_JOB", IJobEnqueue.JobHandlerPolicy.KEEP);

        SdkProcess.await(() -> "Device at risk".equals(process.client.getCurrentStatus().get("device")));
        assertTrue(process.client.getDetails().toString().contains("{\"group\":\"device\",\"threatFactors\":[\"SIM_SWAP\"]}"));
        // and the next poll is due in half an hour
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(process.context)
                .getWorkInfosForUniqueWork("SERVER_DETECTED_ATTRIBUTES_JOB_delayed").get().get(0).getState());
    }
}
