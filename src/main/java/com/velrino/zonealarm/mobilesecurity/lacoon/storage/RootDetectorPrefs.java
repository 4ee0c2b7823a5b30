/*
 * Holds the "shared_preferences_root_detector_name" preferences file and one editor, both opened
 * when init builds the instance. Each init call replaces the stored instance, and init is the only
 * public member.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences.
 */
public class RootDetectorPrefs {

    private Context context = null;
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;

    private static RootDetectorPrefs instance;

    public static void init(Context context)
    {
        instance = new RootDetectorPrefs(context);
    }

    private RootDetectorPrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("shared_preferences_root_detector_name", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

}
