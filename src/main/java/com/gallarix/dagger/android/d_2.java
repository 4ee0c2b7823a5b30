package com.gallarix.dagger.android;

import com.gallarix.a.a.a_2;
import com.gallarix.dagger.a.c_2;

import java.util.Map;

public final class d_2<T> implements c_2<com.gallarix.dagger.android.c_2<T>> {
    private a_2<Map<Class<? extends T>, a_2<b_2.a_2<? extends T>>>> a;

    @Override
    public com.gallarix.dagger.android.c_2<T> get() {
        return a();
    }

    /**
     * Each call reads the map again and builds a new c_2.
     */
    public com.gallarix.dagger.android.c_2<T> a() {
        return new com.gallarix.dagger.android.c_2<>(a.get());
    }

    /**
     * Creates an instance backed by the given map of injector factory providers.
     */
    public static <T> com.gallarix.dagger.android.c_2<T> a(
            Map<Class<? extends T>, a_2<b_2.a_2<? extends T>>> map) {
        // Wraps the given map directly, without going through field a.
        return new com.gallarix.dagger.android.c_2<>(map);
    }
}
