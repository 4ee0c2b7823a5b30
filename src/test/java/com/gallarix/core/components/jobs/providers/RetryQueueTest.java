package com.gallarix.core.components.jobs.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.gallarix.core.common.http.AjaxHttpClient;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.components.CoreJobs;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.retry_msg.impl.GeneralRetrySendMsgHandler;
import com.gallarix.core.retry_msg.types.RetryMsgType;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import stubs.gateway.SdkGateway;

/**
 * The retry queue: messages for the gateway sent by the RETRY_MSG_QUEUE_JOB, and its back-off while
 * the server is down; the device queue (DEVICE_MSG_QUEUE_JOB) over the same messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class RetryQueueTest {
    private final SdkGateway gateway = SdkGateway.start("api-key");
    private final CoreJobs jobs = new CoreJobs(gateway);
    private final RetryMsgDao queue = jobs.graph.db.getRetryMsgDao();

    public RetryQueueTest() throws Exception {
    }

    @After
    public void stop() {
        gateway.stop();
    }

    private RetryMsg post(String url, String payload, long ttl) {
        RetryMsg msg = GeneralRetrySendMsgHandler.jsonPost(url, payload, "client-version:1");
        msg.setTtl(ttl);
        queue.update(msg);
        return msg;
    }

    private static long inDays(int days) {
        return new DateTime(DateTimeZone.UTC).plusDays(days).getMillis();
    }

    @Test
    public void aCallTheHttpClientQueuedReachesTheGateway() {
        String url = gateway.baseUrl() + "/device-registration/v1/device_keep_alive?device_hash=device-hash";
        jobs.ajax.doSimpleAjaxCall(url, AjaxHttpClient.HttpMethod2.Post, "{\"alive\":true}", RetryMsgType.GENERAL);
        CoreJobs.settle();

        List<SdkGateway.Request> sent = gateway.requestsTo("/device_keep_alive");
        assertEquals(1, sent.size());
        assertEquals("{\"alive\":true}", sent.get(0).bodyText());
        assertTrue(queue.getByTypeName(RetryMsgType.GENERAL.name()).isEmpty());
    }

    @Test
    public void whileTheServerIsDownTheMessageWaitsAndTheJobIsRunAgainLater() throws Exception {
        HttpServer badGateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        badGateway.createContext("/", exchange -> {
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        badGateway.start();
        try {
            post("http://127.0.0.1:" + badGateway.getAddress().getPort() + "/device-registration/v1/insert_device_properties",
                    "[]", inDays(3));
            jobs.graph.retrySendMsgManager.startRetrySendMsg("test");
            CoreJobs.settle();
        } finally {
            badGateway.stop(0);
        }

        assertEquals(1, queue.getByTypeName(RetryMsgType.GENERAL.name()).size());
        assertTrue(jobs.graph.serverStatus.getDownWindow().isDown());
        List<WorkInfo> later = WorkManager.getInstance(jobs.graph.context)
                .getWorkInfosForUniqueWork("RETRY_MSG_QUEUE_JOB_delayed").get();
        assertEquals(WorkInfo.State.ENQUEUED, later.get(0).getState());
    }

    @Test
    public void badAndExpiredMessagesAreDroppedUnsent() {
        post("http://null/device-registration/v1/insert_device_properties", "[1]", inDays(3));
        post(gateway.baseUrl() + "/device-registration/v1/insert_device_properties", "[2]", inDays(-1));
        post(gateway.baseUrl() + "/device-registration/v1/insert_device_properties", "[3]", inDays(3));

        jobs.graph.retrySendMsgManager.startRetrySendMsg("test");
        CoreJobs.settle();

        List<SdkGateway.Request> sent = gateway.requestsTo("/insert_device_properties");
        assertEquals(1, sent.size());
        assertEquals("[3]", sent.get(0).bodyText());
        assertEquals(0, queue.getByTypeName(RetryMsgType.GENERAL.name()).size());
    }

    @Test
    public void theDeviceQueueEndsWhenAMessageFailsAndDropsTheExpiredOnes() throws Exception {
        // CoreJobs joins no device-properties handler: handling the message fails
        queue.update(new RetryMsg("", RetryMsgType.PROPERTIES_LIST.name(), "", "now", "", 1, inDays(3)));
        queue.update(new RetryMsg("", RetryMsgType.PROPERTIES_LIST.name(), "", "yesterday", "", 1, inDays(-1)));

        jobs.graph.jobs.startJob("DEVICE_MSG_QUEUE_JOB", IJobEnqueue.JobHandlerPolicy.KEEP);
        CoreJobs.settle();

        List<WorkInfo> run = WorkManager.getInstance(jobs.graph.context).getWorkInfosForUniqueWork("DEVICE_MSG_QUEUE_JOB").get();
        assertEquals(WorkInfo.State.SUCCEEDED, run.get(0).getState());
        List<RetryMsg> left = queue.getByTypeName(RetryMsgType.PROPERTIES_LIST.name());
        assertEquals(1, left.size());
        assertEquals("now", left.get(0).payload);
    }
}
