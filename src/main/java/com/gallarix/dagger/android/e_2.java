package com.gallarix.dagger.android;

import android.app.Activity;

/** Exposes the injector for {@link Activity}s. */
public interface e_2 {
    /**
     * Returns the injector typed to android.app.Activity.
     */
    b_2<Activity> b();
}
