package com.gallarix.core.common.messaging;

import static org.junit.Assert.assertEquals;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.jobs.IJobHandler.JobHandlerResult;
import com.gallarix.core.common.logging.upload.LogUploadManager;
import com.gallarix.core.common.messaging.handlers.ConfigurationChangeHandler;
import com.gallarix.core.common.messaging.handlers.LogUploadHandler;
import com.gallarix.core.common.messaging.handlers.PolicyChangedHandler;
import com.gallarix.core.common.messaging.handlers.PropertiesUploadHandler;
import com.gallarix.core.common.messaging.handlers.PushNotificationHandler;
import com.gallarix.core.common.messaging.handlers.TfChangeHandler;
import com.gallarix.core.components.jobs.attributes.ServerAttributesScheduler;
import com.gallarix.core.configuration.DeviceConfigurationManager;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.injection.CoreGraph;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.policy.PolicyDownloadSchedulerFactory;
import com.gallarix.core.retry_msg.DeviceMsgManager;
import com.gallarix.sdk.push.PushNotificationJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/** Push messages of the gateway, through the SDK's push job and the core's message handlers. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final CoreGraph graph = new CoreGraph();
    private final PushNotificationJob job = new PushNotificationJob(graph.utils, MessageHandlerFactoryProvider.create(
            () -> new LogUploadHandler(new LogUploadManager(graph.settings, graph.utils, graph.jobs)),
            () -> new ConfigurationChangeHandler(new DeviceConfigurationManager(graph.jobs, graph.settings, graph.utils)),
            () -> new PolicyChangedHandler(PolicyDownloadSchedulerFactory.newFactory(() -> graph.jobs, () -> graph.retrySendMsgManager,
                    () -> graph.settings, () -> graph.utils, () -> null).get()),
            () -> new TfChangeHandler(new AppListProcessorManager(graph.jobs)),
            () -> new PushNotificationHandler(new ServerAttributesScheduler(graph.retrySendMsgManager, graph.utils,
                    graph.jobs, graph.settings)),
            () -> new PropertiesUploadHandler(new DevicePropertiesScheduler(graph.context, graph.settings, graph.utils,
                    graph.db.getDevicePropertyDao(), graph.jobs,
                    new DeviceMsgManager(graph.context, graph.db.getRetryMsgDao(), graph.jobs)))).get());

    private JobHandlerResult push(String type, String data) {
        Map<String, Object> input = new HashMap<>();
        input.put("type", type);
        input.put("data", data);
        return job.executeJob(input, graph.context);
    }

    @Test
    public void aPolicyChangeQueuesThePolicyDownload() {
        assertEquals(JobHandlerResult.SUCCESS, push("POLICY_CHANGE", ""));

        List<RetryMsg> queued = graph.db.getRetryMsgDao().getByTypeName("POLICY");
        assertEquals(1, queued.size());
        assertEquals(Integer.valueOf(99), queued.get(0).getPriority());
    }

    @Test
    public void aLogUploadStartsTheUploadJobWithTheDescription() throws Exception {
        assertEquals(JobHandlerResult.SUCCESS, push("LOG_UPLOAD", "ticket-42"));

        String id = WorkManager.getInstance(graph.context).getWorkInfosForUniqueWork("LOGS_UPLOADER_JOB").get()
                .get(0).getId().toString();
        // WorkManager's own database answers off the main thread only.
        String description = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(graph.context)
                .getWorkDatabase().workSpecDao().getWorkSpec(id).input
                .getString("com.lacoon.common.logging.ACTION_ALARM_USER_REQUESTED_TO_LOAD")).get();
        assertEquals("_REPORT_General.to_ticket-42", description);
    }

    @Test
    public void unknownAndUnhandledTypesAreDropped() {
        assertEquals(JobHandlerResult.SUCCESS, push("NOT_A_TYPE", ""));
        assertEquals(JobHandlerResult.SUCCESS, push("ATO_PUSH", ""));
        assertEquals(0, graph.db.getRetryMsgDao().getByTypeName("POLICY").size()
                + graph.db.getRetryMsgDao().getByTypeName("SERVER_ATTRIBUTES").size());
    }
}
