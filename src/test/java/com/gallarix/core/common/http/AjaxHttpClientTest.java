package com.gallarix.core.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.components.jobs.vpn.VpnJobDispatcher;
import com.gallarix.core.exceptions.ServerNoResponseException;
import com.gallarix.core.injection.CoreGraph;
import com.gallarix.core.retry_msg.types.RetryMsgType;
import com.gallarix.core.status.ConnectivityUpdateManager;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stubs.gateway.SdkGateway;

/** Calls to the SDK gateway through the core's HTTP client: sent now, queued for retry, or refused while it is down. */
@RunWith(RobolectricTestRunner.class)
public class AjaxHttpClientTest {
    private static final String[] HEADERS = {"Content-Type:application/json"};
    private final CoreGraph graph = new CoreGraph();
    private SdkGateway gateway;
    private AjaxHttpClient client;

    @Before
    public void start() throws Exception {
        gateway = SdkGateway.start("api-key");
        CommonUtils commonUtils = new CommonUtils(graph.context);
        // The local server is told only of a removed device (410), which no call here gets.
        client = new AjaxHttpClient(graph.context, graph.pinnedClient, graph.db.getRetryMsgDao(), graph.utils,
                graph.retrySendMsgManager, null, graph.serverStatus, graph.settings, graph.plainClient,
                new ConnectivityUpdateManager(graph.utils, graph.app.wifiManager(), graph.settings, commonUtils,
                        new VpnJobDispatcher(graph.vpnSettings, graph.utils, commonUtils, graph.jobs)));
        client.setSleepBetweenRetries(0);
    }

    @After
    public void stop() {
        gateway.stop();
    }

    private String apiUrl(String base) {
        return base + "/device-registration/v1/api?device_hash=hash-1&apiClass=Status";
    }

    @Test
    public void callsAreSentNowOrQueuedByTheirRetryType() throws Exception {
        String answer = IOUtils.toString(client.doSimpleAjaxCall(apiUrl(gateway.baseUrl()), AjaxHttpClient.HttpMethod2.Post,
                "{\"state\":1}", HEADERS, 1, RetryMsgType.NONE, true, true, false), StandardCharsets.UTF_8);
        assertTrue(answer, !answer.isEmpty());
        assertEquals("{\"state\":1}", gateway.requestsTo("/device-registration/v1/api").get(0).bodyText());

        assertNull(client.doSimpleAjaxCall(apiUrl(gateway.baseUrl()), AjaxHttpClient.HttpMethod2.Post, "{\"state\":2}",
                HEADERS, 2, RetryMsgType.GENERAL, true, true, false));
        assertEquals(1, gateway.requestsTo("/device-registration/v1/api").size());
        assertEquals("{\"state\":2}", graph.db.getRetryMsgDao().getByTypeName("GENERAL").get(0).payload);
    }

    @Test
    public void aBadGatewayMarksTheServerDownAndLaterCallsAreNotSent() throws Exception {
        HttpServer badGateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        badGateway.createContext("/", exchange -> {
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        badGateway.start();
        try {
            client.doSimpleAjaxCall(apiUrl("http://127.0.0.1:" + badGateway.getAddress().getPort()),
                    AjaxHttpClient.HttpMethod2.Post, "{}", HEADERS, 1, RetryMsgType.NONE, true, true, false);
            fail("502 is a server that does not answer");
        } catch (ServerNoResponseException expected) {
            assertTrue(graph.serverStatus.getDownWindow().isDown());
        } finally {
            badGateway.stop(0);
        }
        try {
            client.doSimpleAjaxCall(apiUrl(gateway.baseUrl()), AjaxHttpClient.HttpMethod2.Post, "{}", HEADERS, 1,
                    RetryMsgType.NONE, true, true, false);
            fail("no call while the server is down");
        } catch (ServerNoResponseException expected) {
            assertTrue(gateway.requestsTo("/device-registration/v1/api").isEmpty());
        }
    }
}
