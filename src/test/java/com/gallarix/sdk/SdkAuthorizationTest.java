package com.gallarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.gateway.SdkGateway;

/** The SDK's start: SBMClient built with the host's API key, initialize(), the authorization callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkAuthorizationTest {
    /** One client a process, so this class's key holds a colon: the x-api-key header carries it whole. */
    private static final String API_KEY = "host:key";
    private final SdkGateway gateway = SdkGateway.start(API_KEY);

    public SdkAuthorizationTest() throws Exception {
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void initializeRegistersWithTheGatewayAndReportsReady() throws Exception {
        SdkTestSupport.readyClient(gateway, API_KEY);

        assertEquals(API_KEY, gateway.requestsTo("/prod/config").get(0).header("x-api-key"));
        assertTrue(gateway.await("/prod/policy", 1000).header("device-id").length() > 0);
    }
}
