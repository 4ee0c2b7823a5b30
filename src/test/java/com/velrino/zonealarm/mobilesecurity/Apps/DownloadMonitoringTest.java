package com.velrino.zonealarm.mobilesecurity.Apps;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.services.filemonitoring.DirectoryObserverStickyService;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Download monitoring: a new APK in a watched folder is checked and its result notified. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMonitoringTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ServiceState.setForceForeground(false);
    }

    private static File apk(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\n".getBytes());
            zip.closeEntry();
        }
        return file;
    }

    /** What the kernel's inotify would report; Robolectric's file observer reports no MOVED_TO. */
    @SuppressWarnings("unchecked")
    private static void movedInto(String dir, String name) throws Exception {
        Field watchers = DirectoryObserverStickyService.class.getDeclaredField("watchers");
        watchers.setAccessible(true);
        ((Map<String, FileObserver>) watchers.get(null)).get(dir).onEvent(FileObserver.MOVED_TO, name);
    }

    @Test
    public void anApkMovedIntoTheWatchedFolderIsCheckedAndTheOutcomeNotified() throws Exception {
        // unlicensed, the app's start-up didn't start the monitor
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(DirectoryObserverStickyService.class.getName().equals(started.getComponent().getClassName()));
        }
        File downloads = new File(app.getExternalFilesDir(null), "Download");
        downloads.mkdirs();
        ServiceState.setForceForeground(true);
        AppUtils.getInstance().startDirectoryMonitor(downloads.getAbsolutePath());
        Intent start = shadowOf(app).getNextStartedService();
        DirectoryObserverStickyService service = Robolectric.buildService(DirectoryObserverStickyService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        waitFor(() -> Collections.singleton(downloads.getAbsolutePath()).equals(app.getSharedPreferences(
                PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).getStringSet("directories_path", null)));
        // Android 6 and later fixed stagefright: its media-server watch isn't started
        assertFalse(app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).contains("last_media_process_id"));

        apk(downloads, "game.apk");
        new File(downloads, "notes.txt").createNewFile();
        movedInto(downloads.getAbsolutePath(), "notes.txt");
        movedInto(downloads.getAbsolutePath(), "game.apk");
        // the SDK, not started here, gives no verdict: the download is reported as not identified
        NotificationManager system = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(system).size() > 0);
        assertEquals(1, shadowOf(system).getAllNotifications().size());
        Notification notification = shadowOf(system).getAllNotifications().get(0);
        assertEquals("File inspection hasn't completed. Please perform scan to ensure your device is safe",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
