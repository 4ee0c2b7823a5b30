package com.velrino.zonealarm.mobilesecurity.fragments;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.Notifications.DeviceNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ru.megafon.antivzlom.R;

/** The home screen: the manual scan and the status it shows. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenFragmentTest {

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void manualScanRunsUpToTheLicenceCheck() throws Exception {
        startSdkGateway();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.message);
        tap(activity.findViewById(R.id.statusView));
        assertEquals(activity.getString(R.string.analyzing_title), message.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancelScan).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // the SDK is ready, the scan ends by itself; without a licence its network check brought no result
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cancelScan).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lastTime).getVisibility());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.network_scan_failed_toast)));
    }

    @Test
    public void mutingRootFromItsNotificationLeavesARunningScanOnScreen() throws Exception {
        startSdkGateway();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what the root scan keeps when the SDK reports root, and the notification it raises
        activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).edit()
                .putBoolean(PreferenceKeys.rootStateKey, true).commit();
        ZaNotificationManager.getInstance().handleAction(new DeviceNotification(1));
        Notification root = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);

        tap(activity.findViewById(R.id.statusView));
        // the user taps "Mute" while the scan runs: its broadcast reaches the manifest's receiver
        new DeviceNotification.MuteReceiver().onReceive(activity.getApplicationContext(), shadowOf(root.actions[0].actionIntent).getSavedIntent());
        assertTrue(activity.getSharedPreferences(PreferenceKeys.MuteKeys.muteSharedPreferencesKey, Context.MODE_PRIVATE)
                .getBoolean(PreferenceKeys.MuteKeys.rootMuteKey, false));
        // the home screen is refreshed only when no scan runs: the scan stays on screen
        assertEquals(activity.getString(R.string.analyzing_title), ((TextView) activity.findViewById(R.id.message)).getText().toString());
    }
}
