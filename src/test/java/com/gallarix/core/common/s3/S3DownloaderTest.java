package com.gallarix.core.common.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.gallarix.core.exceptions.S3DownloadException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.s3.S3StandIn;

/** S3 download of a file with a customer key (SSE-C), through the AWS SDK, from the S3 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class S3DownloaderTest {
    private static final String CUSTOMER_KEY = "0123456789abcdef0123456789abcdef";

    private S3StandIn s3;
    private SSLSocketFactory previousFactory;

    @Before
    public void startS3() throws Exception {
        s3 = S3StandIn.start("AKIDSDKDATA");
        s3.pointRegionHere("eu-west-1");
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(s3.trustingSocketFactory());
        s3.putObject("sdk-data", "android/odd/dex.yara", "rule r { condition: true }".getBytes(StandardCharsets.UTF_8),
                CUSTOMER_KEY.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopS3() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        s3.stop();
    }

    @Test
    public void downloadsTheFileAndSkipsItWhileUnchanged() {
        S3Downloader downloader = new S3Downloader();
        S3Result first = downloader.downloadFile("AKIDSDKDATA", "secret", "eu-west-1", "sdk-data",
                "android/odd/dex.yara", CUSTOMER_KEY, -1L);
        assertEquals("rule r { condition: true }", first.getDownloadedFile());

        S3Result again = downloader.downloadFile("AKIDSDKDATA", "secret", "eu-west-1", "sdk-data",
                "android/odd/dex.yara", CUSTOMER_KEY, first.getLastModifiedTime());
        assertNull(again.getDownloadedFile());
        assertEquals(first.getLastModifiedTime(), again.getLastModifiedTime());
    }

    @Test
    public void aRefusedDownloadThrowsS3DownloadException() {
        try {
            new S3Downloader().downloadFile("AKIDSDKDATA", "secret", "eu-west-1", "sdk-data",
                    "android/odd/dex.yara", "fedcba9876543210fedcba9876543210", -1L);
            fail("another customer key must be refused");
        } catch (S3DownloadException e) {
            assertEquals(403, ((com.amazonaws.AmazonServiceException) e.getCause()).getStatusCode());
        }
    }
}
