package com.gallarix.core.components.jobs.dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * LOAD_DEX_JOB, which the device configuration starts: the dex keys come from the native library and
 * are kept; the app ships no protected dex (data.dex), so the job stays queued to try again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class LoadDexJobTest {
    private final SdkProcess process = new SdkProcess();

    public LoadDexJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void theKeysAreKeptAndTheLoadIsRetried() throws Exception {
        process.ready();

        assertNotNull(process.context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE).getString("dex_keys", null));
        List<WorkInfo> load = WorkManager.getInstance(process.context).getWorkInfosByTag("LOAD_DEX_JOB").get();
        assertEquals(WorkInfo.State.ENQUEUED, load.get(load.size() - 1).getState());
    }
}
