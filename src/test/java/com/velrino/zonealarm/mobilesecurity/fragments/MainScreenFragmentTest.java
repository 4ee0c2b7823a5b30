package com.velrino.zonealarm.mobilesecurity.fragments;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;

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
}
