package com.gallarix.core.updates;

import android.net.wifi.WifiManager;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.vpn.VpnJobDispatcher;
import com.gallarix.core.status.ConnectivityUpdateManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ConnectivityUpdateManager.
 */
public final class ConnectivityUpdateManagerFactory implements Factory<ConnectivityUpdateManager> {
    private final Provider<Utils> utilsProvider;
    private final Provider<WifiManager> wifiManagerProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<CommonUtils> commonUtilsProvider;
    private final Provider<VpnJobDispatcher> vpnJobDispatcherProvider;

    public ConnectivityUpdateManagerFactory(Provider<Utils> utilsProvider,
                                            Provider<WifiManager> wifiManagerProvider,
                                            Provider<DeviceSettings> settingsProvider,
                                            Provider<CommonUtils> commonUtilsProvider,
                                            Provider<VpnJobDispatcher> vpnJobDispatcherProvider) {
        this.utilsProvider = utilsProvider;
        this.wifiManagerProvider = wifiManagerProvider;
        this.settingsProvider = settingsProvider;
        this.commonUtilsProvider = commonUtilsProvider;
        this.vpnJobDispatcherProvider = vpnJobDispatcherProvider;
    }

    @Override
    public ConnectivityUpdateManager get() {
        return new ConnectivityUpdateManager(utilsProvider.get(), wifiManagerProvider.get(),
                settingsProvider.get(), commonUtilsProvider.get(), vpnJobDispatcherProvider.get());
    }

    public static ConnectivityUpdateManagerFactory create(Provider<Utils> utilsProvider,
                                                          Provider<WifiManager> wifiManagerProvider,
                                                          Provider<DeviceSettings> settingsProvider,
                                                          Provider<CommonUtils> commonUtilsProvider,
                                                          Provider<VpnJobDispatcher> vpnJobDispatcherProvider) {
        return new ConnectivityUpdateManagerFactory(utilsProvider, wifiManagerProvider, settingsProvider,
                commonUtilsProvider, vpnJobDispatcherProvider);
    }
}
