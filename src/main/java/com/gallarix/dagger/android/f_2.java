package com.gallarix.dagger.android;

import android.app.Fragment;

/** Exposes the injector for {@link Fragment}s. */
public interface f_2 {
    /**
     * Typed to the framework android.app.Fragment class.
     */
    b_2<Fragment> a_();
}
