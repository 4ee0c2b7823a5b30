package com.velrino.zonealarm.mobilesecurity.util;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;

import org.robolectric.RuntimeEnvironment;

import stubs.licence.LicenceServer;

import java.util.concurrent.atomic.AtomicLong;

/** Helpers of the tests of the app's background jobs. */
public final class JobTestSupport {
    private JobTestSupport() {
    }

    /**
     * Starts the app's server stand-in and lets the app fetch its token from it, as ZaApplication's token
     * request does (asked again while the start-up's request, made before the stand-in ran, is still retrying).
     */
    public static LicenceServer startServerWithToken() throws java.io.IOException {
        LicenceServer server = LicenceServer.start();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        prefs.edit().remove(PreferenceKeys.zaHeaderTokenKey).commit();
        AtomicLong nextTry = new AtomicLong();
        waitFor(() -> {
            if (prefs.getString(PreferenceKeys.zaHeaderTokenKey, null) != null) return true;
            if (System.currentTimeMillis() > nextTry.get()) {
                nextTry.set(System.currentTimeMillis() + 1000);
                ServerApi.getInstance().requestTokenAsync(true);
            }
            return false;
        });
        return server;
    }

    /** Waits for the app to start a service of the given class and returns its intent (other starts are passed over). */
    public static Intent startedService(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
