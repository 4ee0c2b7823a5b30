package com.gallarix.core.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.gallarix.core.common.logging.upload.LogUploadManager;
import com.gallarix.core.common.utils.NetworkChangeBulkDetector;
import com.gallarix.core.injection.CoreGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The core's schedules, through the core's WorkManager wrapper. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
    private final CoreGraph graph = new CoreGraph();

    private long scheduledInterval(String uniqueName) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(graph.context).getWorkInfosForUniqueWork(uniqueName).get();
        String id = infos.get(infos.size() - 1).getId().toString();
        // WorkManager's own database answers off the main thread only.
        return Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(graph.context)
                .getWorkDatabase().workSpecDao().getWorkSpec(id).intervalDuration).get();
    }

    @Test
    public void theDailyPolicyDownloadIsRescheduledOnlyWhenItsIntervalChanges() throws Exception {
        PolicyDownloadScheduler scheduler = PolicyDownloadSchedulerFactory.newFactory(() -> graph.jobs, () -> graph.retrySendMsgManager,
                () -> graph.settings, () -> graph.utils, () -> null).get();
        HashSet<String> changed = new HashSet<>();
        graph.settings.setDynamicConfigurationInterval(TimeUnit.HOURS.toMillis(2), changed);
        scheduler.scheduleDailyDownload(changed);
        assertEquals(TimeUnit.HOURS.toMillis(2), scheduledInterval("POLICY_DOWNLOAD_JOB_periodic"));

        graph.settings.setDynamicConfigurationInterval(TimeUnit.HOURS.toMillis(3), new HashSet<>());
        scheduler.scheduleDailyDownload(new HashSet<>());
        assertEquals(TimeUnit.HOURS.toMillis(2), scheduledInterval("POLICY_DOWNLOAD_JOB_periodic"));

        scheduler.scheduleDailyDownload(new HashSet<>(Collections.singleton("get_dynamic_configuration_interval")));
        assertEquals(TimeUnit.HOURS.toMillis(3), scheduledInterval("POLICY_DOWNLOAD_JOB_periodic"));
    }

    @Test
    public void aBurstOfNetworkChangesStartsOneConnectivityJobAfterItSettles() throws Exception {
        NetworkChangeBulkDetector detector = new NetworkChangeBulkDetector(graph.jobs);
        for (int i = 0; i < 4; i++) {
            detector.post();
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(WorkManager.getInstance(graph.context).getWorkInfosForUniqueWork("CONNECTIVITY_CHANGE_JOB").get()
                .isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(1, WorkManager.getInstance(graph.context).getWorkInfosForUniqueWork("CONNECTIVITY_CHANGE_JOB")
                .get().size());
    }

    @Test
    public void logsAreNotUploadedOffline() {
        shadowOf(graph.context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        assertFalse(new LogUploadManager(graph.settings, graph.utils, graph.jobs)
                .uploadLogs(LogUploadManager.UploadType.General, "ticket-7"));
        assertFalse("the last upload time stays", graph.settings.contains("LAST_LOGS_UPLOAD_TIME_KEY"));
    }
}
