package com.gallarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.gateway.SdkGateway;

/** The first start needs the policy: without one from the gateway the registration fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkNoPolicyTest {
    private final SdkGateway gateway = SdkGateway.start(SdkTestSupport.API_KEY);

    public SdkNoPolicyTest() throws Exception {
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void withoutAPolicyTheFirstStartFails() throws Exception {
        SBMClient client = SdkTestSupport.buildClient(SdkTestSupport.startProcess(gateway), SdkTestSupport.API_KEY);

        client.initialize();
        Object[] result = SdkTestSupport.nextResult();

        assertFalse((Boolean) result[0]);
        assertEquals("Failed to get policy", ((SBMEventResult) result[1]).getMessage());
        assertEquals(404, gateway.requestsTo("/prod/policy").get(0).status);
    }
}
