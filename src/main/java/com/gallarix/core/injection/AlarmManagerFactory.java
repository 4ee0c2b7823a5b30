package com.gallarix.core.injection;

import android.app.AlarmManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the AlarmManager of the component's CoreModule.
 */
public final class AlarmManagerFactory implements Factory<AlarmManager> {
    private final CoreModule component;

    public AlarmManagerFactory(CoreModule component) {
        this.component = component;
    }

    @Override
    public AlarmManager get() {
        return provideDirect(component);
    }

    public static AlarmManagerFactory create(CoreModule component) {
        return new AlarmManagerFactory(component);
    }

    public static AlarmManager provideDirect(CoreModule component) {
        return Preconditions.checkNotNull(component.alarmManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
