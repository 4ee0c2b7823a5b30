package com.velrino.zonealarm.mobilesecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingStandIn;

import org.robolectric.RuntimeEnvironment;

import com.gallarix.core.components.work_manager.WorkManagerTestSupport;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.util.AppStartManager;

import stubs.gateway.SdkGateway;

import java.util.function.BooleanSupplier;

/** Helpers of the screens' tests. */
public final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /** Runs the main looper until the condition holds (background work and delays included). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks and lets the main looper run: ButterKnife's click listeners take further clicks only
     * after the main thread has handled the post that the click makes.
     */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the SDK gateway stand-in with the app's API key and lets the app's SDK client, whose
     * start-up found no gateway, register with it once its tries have failed (AppStartManager.refresh,
     * as the app does on a later start).
     */
    public static SdkGateway startSdkGateway() throws java.io.IOException {
        return startSdkGateway(gateway -> { });
    }

    /** The same, with what the gateway is to know (threat factors) given before the SDK registers. */
    public static SdkGateway startSdkGateway(java.util.function.Consumer<SdkGateway> knows) throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        SdkGateway gateway = SdkGateway.start("YOUR_GALLARIX_API_KEY");
        knows.accept(gateway);
        gateway.setPolicy("{\"groups\":[{\"group\":\"MALWARE\",\"summary\":\"Malicious app\"}],"
                + "\"mitigations\":[{\"threat\":\"TROJAN\",\"group\":\"MALWARE\"}]}");
        WorkManagerTestSupport.createInitializer();
        app.getSharedPreferences("com.lacoon", android.content.Context.MODE_PRIVATE).edit().putString("gateway_url", gateway.baseUrl()).commit();
        waitFor(() -> {
            if (GallarixSdkManager.getInitStatus() == GallarixSdkManager.INIT_STATUS_INIT_FAILED) {
                AppStartManager.getInstance().refresh();
            }
            return GallarixSdkManager.getInitStatus() == GallarixSdkManager.INIT_STATUS_INIT_SUCCEEDED;
        });
        return gateway;
    }

    /** A manual scan on the home screen, run to its end. */
    public static void scan(android.app.Activity home) {
        android.view.View status = home.findViewById(ru.megafon.antivzlom.R.id.statusView);
        long now = android.os.SystemClock.uptimeMillis();
        status.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        status.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
    }

    /** The row of a category screen with this title. */
    public static android.view.View row(android.app.Activity activity, String title) {
        android.support.v7.widget.RecyclerView rows = activity.findViewById(ru.megafon.antivzlom.R.id.categoryRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View row = rows.getChildAt(i);
            if (title.contentEquals(((android.widget.TextView) row.findViewById(ru.megafon.antivzlom.R.id.lblListHeader)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** Puts the Play Store's billing service stand-in behind its bind intent; it answers unpaid. */
    public static PlayStoreBillingStandIn installPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreBillingStandIn store = new PlayStoreBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreBillingStandIn.BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }
}
