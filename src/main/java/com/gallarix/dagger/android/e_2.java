package com.gallarix.dagger.android;

import android.app.Activity;

import dagger.android.AndroidInjector;

/** Exposes the injector for {@link Activity}s. */
public interface e_2 {
    /**
     * Returns the injector typed to android.app.Activity.
     */
    AndroidInjector<Activity> activityInjector();
}
