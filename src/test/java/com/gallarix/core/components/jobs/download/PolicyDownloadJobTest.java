package com.gallarix.core.components.jobs.download;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** POLICY_DOWNLOAD_JOB (the daily policy download): a policy changed at the gateway is fetched and applied. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class PolicyDownloadJobTest {
    private final SdkProcess process = new SdkProcess();

    public PolicyDownloadJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void aChangedPolicyIsApplied() throws Exception {
        process.ready();
        process.gateway.setPolicy("{\"groups\":[{\"group\":\"phishing\",\"summary\":\"Phishing\"}],"
                + "\"mitigations\":[{\"threat\":\"PHISHING_URL\",\"group\":\"phishing\"}]}");

        process.jobs().startJob("POLICY_DOWNLOAD_JOB", IJobEnqueue.JobHandlerPolicy.KEEP);

        SQLiteDatabase db = process.database();
        SdkProcess.await(() -> DatabaseUtils.queryNumEntries(db, "policy_groups", "name = 'phishing'") == 1);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "policy_groups", "name = 'malware'"));
    }
}
