package com.gallarix.dagger.android;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

import java.util.Map;

public final class d_2<T> implements Factory<DispatchingAndroidInjector<T>> {
    private Provider<Map<Class<? extends T>, Provider<AndroidInjector.Factory<? extends T>>>> a;

    public d_2(Provider<Map<Class<? extends T>, Provider<AndroidInjector.Factory<? extends T>>>> a) {
        this.a = a;
    }

    @Override
    public DispatchingAndroidInjector<T> get() {
        return a();
    }

    /**
     * Each call reads the map again and builds a new DispatchingAndroidInjector.
     */
    public DispatchingAndroidInjector<T> a() {
        return new DispatchingAndroidInjector<>(a.get());
    }

    /**
     * Creates an instance backed by the given map of injector factory providers.
     */
    public static <T> DispatchingAndroidInjector<T> a(
            Map<Class<? extends T>, Provider<AndroidInjector.Factory<? extends T>>> map) {
        // Wraps the given map directly, without going through field a.
        return new DispatchingAndroidInjector<>(map);
    }
}
