package com.gallarix.core.injection;

import android.app.AlarmManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the AlarmManager of the component's AppComponent module.
 */
public final class AppContextModule implements Factory<AlarmManager> {
    private final AppComponent component;

    public AppContextModule(AppComponent component) {
        this.component = component;
    }

    @Override
    public AlarmManager get() {
        return provideDirect(component);
    }

    public static AppContextModule create(AppComponent component) {
        return new AppContextModule(component);
    }

    public static AlarmManager provideDirect(AppComponent component) {
        return Preconditions.checkNotNull(component.alarmManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
