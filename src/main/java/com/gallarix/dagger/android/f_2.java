package com.gallarix.dagger.android;

import android.app.Fragment;

import dagger.android.AndroidInjector;

/** Exposes the injector for {@link Fragment}s. */
public interface f_2 {
    /**
     * Typed to the framework android.app.Fragment class.
     */
    AndroidInjector<Fragment> fragmentInjector();
}
