package com.gallarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.gateway.SdkGateway;

/**
 * No key: no client, and the host is told. A key the gateway refuses: the host is told; a day after the refusal
 * the SDK refuses to start without asking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkInvalidKeyTest {
    private final SdkGateway gateway = SdkGateway.start(SdkTestSupport.API_KEY);

    public SdkInvalidKeyTest() throws Exception {
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void aRefusedKeyFailsAuthorizationAndADayLaterTheSdkRefusesToStart() throws Exception {
        gateway.setPolicy(SdkTestSupport.POLICY);
        Context context = SdkTestSupport.startProcess(gateway);
        try {
            SdkTestSupport.buildClient(context, "");
            fail("no client without a key");
        } catch (IllegalArgumentException expected) {
            assertFalse((Boolean) SdkTestSupport.nextResult()[0]);
        }
        SBMClient client = SdkTestSupport.buildClient(context, "someone-elses-key");

        client.initialize();
        Object[] refused = SdkTestSupport.nextResult();
        assertFalse((Boolean) refused[0]);
        assertEquals("API Key is invalid", ((SBMEventResult) refused[1]).getMessage());
        assertEquals(403, gateway.requestsTo("/prod/config").get(0).status);

        DateTimeUtils.setCurrentMillisOffset(TimeUnit.DAYS.toMillis(1));
        try {
            client.initialize();
            Object[] again = SdkTestSupport.nextResult();
            assertEquals("API key is not valid", ((SBMEventResult) again[1]).getMessage());
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
