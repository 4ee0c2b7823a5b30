package com.velrino.zonealarm.mobilesecurity.Events;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Events.db.AppEventDB;
import com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange.AppCollectionChangeConverter;
import com.velrino.zonealarm.mobilesecurity.callbacks.AnalysisListener;
import com.velrino.zonealarm.mobilesecurity.wifidb.AppsDbHelper;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.megafon.antivzlom.R;

/** The security event log: what the jobs record, how it reads, and the new-threat events kept once per app. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> messages(int type) {
        List<String> result = new ArrayList<>();
        for (SecurityEvent event : EventsDbHelper.getInstance().getAllEvents()) {
            if (event.getType() == type) result.add(event.getMessage());
        }
        return result;
    }

    private static final AnalysisListener IGNORED = new AnalysisListener() {
        @Override
        public void onAnalysisDone(AppScanResult result, int threatLevel) {
        }

        @Override
        public void onAnalysisFailed() {
        }
    };

    @Test
    public void aFinishedApkCheckLogsEachMaliciousApkOnce() throws Exception {
        File evil = new File(app.getFilesDir(), "evil.apk");
        evil.createNewFile();
        AppsDbHelper.getInstance().saveApk(AppScanResult.createFromServer(evil.getAbsolutePath(), "e1e1",
                Collections.singletonList("TROJAN"), 1, System.currentTimeMillis()));
        String expected = String.format(app.getString(R.string.new_app_threat_found_event), evil.getAbsolutePath());

        // a downloaded file checked (the SDK, not started here, gives no verdict): the log is brought up to date
        AppThreatManager.getInstance().checkFile(new File(app.getFilesDir(), "other.apk").getAbsolutePath(), IGNORED);
        waitFor(() -> messages(2).contains(expected));
        AppThreatManager.getInstance().checkFile(new File(app.getFilesDir(), "third.apk").getAbsolutePath(), IGNORED);
        Thread.sleep(300);
        assertEquals(Collections.singletonList(expected), messages(2));
    }

    @Test
    public void settingChecksAreLoggedOnChangeAndReadAsSafeOrRisky() {
        EventsDbHelper events = EventsDbHelper.getInstance();
        events.addRootCheckEvent(false, true);   // the first result only sets the baseline
        events.addRootCheckEvent(true, true);    // rooted now
        events.addRootCheckEvent(true, true);    // unchanged
        events.addUsbDebuggingEvent(true, false);  // USB debugging: logged on every scan
        events.addVersionCheckEvent(true);
        assertEquals(1, messages(7).size());
        assertEquals(Collections.singletonList(app.getString(R.string.usb_debugging_insecure)), messages(10));
        assertEquals(Collections.singletonList(app.getString(R.string.za_version_check_safe)), messages(8));
    }

    @Test
    public void aRemovedAppIsForgottenSoItsThreatIsLoggedAgainWhenItComesBack() throws Exception {
        AppScanResult trojan = AppScanResult.createLocal("com.example.evil", "ab12-log", Collections.singletonList("TROJAN"));
        AppEventDB db = AppEventDB.getInstance();
        // Room is used off the main thread, as the app does
        ExecutorService background = Executors.newSingleThreadExecutor();
        Callable<Integer> newEvents = () -> db.getNewAppEvents(Collections.singletonList(trojan)).size();
        assertEquals(1, (int) background.submit(newEvents).get());
        assertEquals(0, (int) background.submit(newEvents).get());

        // as the SDK reports the removal
        background.submit(() -> db.recordAppChanges(AppCollectionChangeConverter.toAppCollectionChangeData(
                "{\"new\":[],\"updated\":[],\"removed\":[{\"type\":1,\"name\":\"Evil\",\"packageName\":\"com.example.evil\",\"appId\":\"ab12-log\"}]}")
                .getRemovedApps())).get();
        assertEquals(1, (int) background.submit(newEvents).get());
    }
}
