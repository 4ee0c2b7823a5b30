package com.velrino.vpnsdk.utils;

import static com.velrino.urlrsdk.SdkTestSupport.command;
import static com.velrino.urlrsdk.SdkTestSupport.deliver;
import static com.velrino.urlrsdk.SdkTestSupport.serviceLog;
import static com.velrino.urlrsdk.SdkTestSupport.startServiceProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velrino.urlrsdk.utils.ServerLogger;
import com.velrino.vpnsdk.dns.ShadowVpnBuilder;
import com.velrino.vpnsdk.dns.TrafficInterceptorManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.logportal.LogPortal;

/** Crash dumps of :externalONPProcess go to the log portal with the SDK's logs, once the VPN service is up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVpnBuilder.class)
public class CrashDumpUploadTest {
    private final LogPortal portal = LogPortal.start();

    public CrashDumpUploadTest() throws Exception {
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    @Test
    public void dumpsAreUploadedWithTheLogsAndRemovedOnlyOnceAccepted() throws Exception {
        System.setProperty(ServerLogger.PORTAL_URL_SETTING, portal.uploadUrl());
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TrafficInterceptorManager> service = startServiceProcess();
        File dumps = app.getDir("crash_dump", Context.MODE_PRIVATE);
        File dump = write(new File(dumps, "0a1b-2c3d.dmp"), "minidump");
        File other = write(new File(dumps, "notes.txt"), "not a dump");

        deliver(service, command("CONNECT"));
        List<LogPortal.Upload> uploads = portal.await(1, 10000);
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).fileName.startsWith("Android_NativeCrash_3.5.10.0-SNAPSHOT_"));
        Map<String, String> zip = unzip(uploads.get(0).content);
        assertEquals("minidump", zip.get("0a1b-2c3d.dmp"));
        assertTrue(zip.get("urlr_sdk.log").contains("startCleanerService: dispatched"));
        JSONObject metadata = new JSONObject(zip.get("metadata.json"));
        assertEquals("Crash", metadata.getString("label"));
        assertEquals("urlr", metadata.getString("projectCode"));
        waitUntil(() -> !dump.exists());
        assertTrue(other.exists());

        // the portal is gone: the dump stays for a later start
        portal.stop();
        write(dump, "minidump 2");
        CrashDumpSender.sendPendingCrashes(app);
        waitUntil(() -> serviceLog(app).contains("send: upload failed"));
        assertTrue(dump.exists());
        assertFalse(new File(app.getFilesDir(), uploads.get(0).fileName).exists());
    }

    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return entries;
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) Thread.sleep(10);
        assertTrue(condition.call());
    }
}
