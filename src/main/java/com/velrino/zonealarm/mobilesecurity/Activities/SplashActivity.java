package com.velrino.zonealarm.mobilesecurity.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

/**
 * The launcher entry. On a first start (the tutorial not yet done) it opens the tutorial, after
 * that the main screen, and hands on the extras that it was started with.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!InitMonitor.isCreated()) {
            AppLogger.warn("SplashActivity started before the application finished its start-up");
        }
        boolean showTutorial = getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE)
                .getBoolean(PreferenceKeys.shouldShowTutorialKey, true);
        Intent next = new Intent(this, showTutorial ? ActivityTutorial.class : MainActivity.class);
        if (getIntent().getExtras() != null) {
            next.putExtras(getIntent().getExtras());
        }
        startActivity(next);
        finish();
    }

    /**
     * Records that the application's start-up has run (ZaApplication calls create when its
     * components are set up).
     */
    public static class InitMonitor {
        private static volatile boolean created;

        public static void create() {
            created = true;
        }

        static boolean isCreated() {
            return created;
        }
    }
}
