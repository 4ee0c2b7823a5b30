package com.gallarix.core.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.injection.CoreGraph;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.cert.Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import okhttp3.Response;
import stubs.s3.S3StandIn;

/**
 * The gateway's pinned TLS client against a loopback HTTPS server whose self-signed key is not the pinned
 * one: refused until the policy whitelists the server's key (white_listed_certificate). The captive check's
 * client (TrustAllHttpClient) checks the chain against the system's trust store and refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedClientTest {
    private final CoreGraph graph = new CoreGraph();
    private S3StandIn server;
    private String url;

    @Before
    public void start() throws Exception {
        server = S3StandIn.start("AKID");
        url = "https://127.0.0.1:" + server.port() + "/bucket/key";
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void thePinnedClientConnectsOnlyToAWhitelistedKey() throws Exception {
        String serverKey;
        try (SSLSocket socket = (SSLSocket) server.trustingSocketFactory().createSocket("127.0.0.1", server.port())) {
            Certificate certificate = socket.getSession().getPeerCertificates()[0];
            serverKey = new BigInteger(1, certificate.getPublicKey().getEncoded()).toString(16);
        }
        try {
            graph.trustAllClient.get().get(url, new String[0]).close();
            fail("a self-signed certificate is refused by the captive check's client");
        } catch (SSLException expected) {
        }

        try {
            graph.pinnedClient.get().get(url, new String[0]).close();
            fail("a key that is neither pinned nor whitelisted is refused");
        } catch (SSLException expected) {
            assertTrue(String.valueOf(expected), expected.getCause() instanceof CertificatePinningException);
        }

        graph.policyUtils.parseData(JsonParser.parseString("{\"white_listed_certificate\":[{\"type\":"
                + "\"network_certificate\",\"id\":\"" + new CommonUtils(graph.context).sha256(serverKey) + "\"}]}")
                .getAsJsonObject());
        try (Response response = graph.pinnedClient.get().get(url, new String[0])) {
            assertEquals("the server answers (an unsigned request is refused by S3)", 403, response.code());
        }
    }
}
