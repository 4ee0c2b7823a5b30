package com.gallarix.sdk.services.notification;

import android.content.Context;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.INotificationHelperUtil;
import com.gallarix.sdk.notification.AppInstallationNotifier;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The SDK's notification helper is the AppInstallationNotifier; each get() builds a new one.
 */
public final class NotificationHelperFactory implements Factory<INotificationHelperUtil> {
    private final Provider<Context> contextProvider;
    private final Provider<DeviceSettings> settingsProvider;

    public NotificationHelperFactory(Provider<Context> contextProvider, Provider<DeviceSettings> settingsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public INotificationHelperUtil get() {
        return new AppInstallationNotifier(contextProvider.get(), settingsProvider.get());
    }

    public static NotificationHelperFactory create(Provider<Context> contextProvider,
                                                   Provider<DeviceSettings> settingsProvider) {
        return new NotificationHelperFactory(contextProvider, settingsProvider);
    }
}
