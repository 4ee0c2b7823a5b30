package com.gallarix.core.components.jobs.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.components.SdkProcess;
import com.gallarix.sdk.SBMFileScanResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.s3.S3StandIn;

/** ODD_DOWNLOAD_JOB: the on-device detection rules come from S3, and an APK scanned offline is judged by them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class OddDownloadJobTest {
    private static final String CUSTOMER_KEY = "0123456789abcdef0123456789abcdef";

    private final SdkProcess process = new SdkProcess();
    private final S3StandIn s3 = S3StandIn.start("AKIDODD");
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final BlockingQueue<SBMFileScanResult> scans = new LinkedBlockingQueue<>();

    public OddDownloadJobTest() throws Exception {
    }

    @After
    public void stop() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        s3.stop();
        process.stop();
    }

    @Test
    public void anApkThatMatchesADownloadedRuleIsReportedOfflineWithItsThreatFactor() throws Exception {
        s3.pointRegionHere("eu-west-1");
        HttpsURLConnection.setDefaultSSLSocketFactory(s3.trustingSocketFactory());
        // the shared bucket's settings, which the product's registration stores (VPNSettings' configuration)
        process.context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE).edit()
                .putString("aws_shared_bucket_name", "odd-rules").putString("aws_shared_region_key", "eu-west-1")
                .putString("aws_shared_access_key", "AKIDODD").putString("aws_shared_secret_key", "secret")
                .putString("shared_sse_customer_key", CUSTOMER_KEY).commit();
        process.ready();
        putRules("base.v2.yara", "rule TROJAN { strings: $a = \"assets/dropper.bin\" condition: $a }\n");
        putRules("dex.v2.yara", "rule SPYWARE { strings: $a = \"spy.dex\" condition: any of them }\n");

        process.jobs().startJob("ODD_DOWNLOAD_JOB", IJobEnqueue.JobHandlerPolicy.KEEP);
        SdkProcess.await(() -> process.context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE)
                .contains("dex.v2.yara_YARA_FILE_LAST_MODIFIED"));

        shadowOf(process.context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        JSONObject details = scan(appApk("dropper.apk", "assets/dropper.bin"));
        assertEquals("malware", details.getJSONArray("findings").getJSONObject(0).getString("group"));
        assertFalse(details.getBoolean("cloudAccess"));

        assertFalse(scan(appApk("clean.apk", null)).has("findings"));
    }

    /** The host app's APK packed again, with one more entry if named. */
    private File appApk(String name, String extraEntry) throws Exception {
        File apk = new File(process.context.getCacheDir(), name);
        try (ZipFile in = new ZipFile(process.context.getApplicationInfo().publicSourceDir);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                in.getInputStream(entry).transferTo(out);
            }
            if (extraEntry != null) {
                out.putNextEntry(new ZipEntry(extraEntry));
            }
        }
        return apk;
    }

    private void putRules(String file, String rules) {
        s3.putObject("odd-rules", file, rules.getBytes(StandardCharsets.UTF_8), CUSTOMER_KEY.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject scan(File apk) throws Exception {
        process.client.scanFile(scans::add, apk.getPath());
        SBMFileScanResult result = SdkProcess.await(() -> scans.poll(20, TimeUnit.MILLISECONDS));
        assertEquals(0, result.getStatus());
        return result.getDetails();
    }
}
