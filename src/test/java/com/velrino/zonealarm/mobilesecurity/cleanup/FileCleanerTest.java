package com.velrino.zonealarm.mobilesecurity.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.wifidb.AppsDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/** Deleting a malicious APK file: its copy is removed from the scan results, other copies of the same APK stay. */
@RunWith(RobolectricTestRunner.class)
public class FileCleanerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void scanned(File apk) {
        AppsDbHelper.getInstance().saveApk(AppScanResult.createFromServer(apk.getAbsolutePath(), "md5-of-evil",
                Collections.singletonList("TROJAN"), 1, System.currentTimeMillis()));
    }

    @Test
    public void aDeletedCopyLeavesTheResultsWhileAnotherCopyStays() throws Exception {
        File first = new File(app.getFilesDir(), "evil.apk");
        File second = new File(app.getCacheDir(), "evil-copy.apk");
        first.createNewFile();
        second.createNewFile();
        // the same APK (one hash) found in two places: one result with both paths
        scanned(first);
        scanned(second);
        AppsDbHelper db = AppsDbHelper.getInstance();
        assertEquals(db.getApkByPath(first.getAbsolutePath(), 2).getPath(), db.getApkByPath(second.getAbsolutePath(), 2).getPath());

        assertTrue(FileCleaner.deleteFile(first.getAbsolutePath(), true));
        assertFalse(first.exists());
        assertNull(db.getApkByPath(first.getAbsolutePath(), 2));
        assertNotNull(db.getApkByPath(second.getAbsolutePath(), 2));

        // a file that is already gone: nothing to delete, the results are left as they are
        assertFalse(FileCleaner.deleteFile(first.getAbsolutePath(), true));
        assertTrue(FileCleaner.deleteFile(second.getAbsolutePath(), true));
        assertNull(db.getApkByPath(second.getAbsolutePath(), 2));
    }
}
