package com.gallarix.core.detection.network;

import android.net.wifi.WifiManager;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ArpUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.mitm.ArpPoisonChecker;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ArpPoisonChecker.
 */
public final class ArpPoisonCheckerFactory implements Factory<ArpPoisonChecker> {
    private final Provider<WifiManager> wifiManagerProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<ArpUtils> arpUtilsProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<NetworkUtils> networkUtilsProvider;
    private final Provider<JsonConverter> jsonConverterProvider;

    public ArpPoisonCheckerFactory(Provider<WifiManager> wifiManagerProvider,
                                   Provider<Utils> utilsProvider,
                                   Provider<ArpUtils> arpUtilsProvider,
                                   Provider<DeviceSettings> settingsProvider,
                                   Provider<NetworkUtils> networkUtilsProvider,
                                   Provider<JsonConverter> jsonConverterProvider) {
        this.wifiManagerProvider = wifiManagerProvider;
        this.utilsProvider = utilsProvider;
        this.arpUtilsProvider = arpUtilsProvider;
        this.settingsProvider = settingsProvider;
        this.networkUtilsProvider = networkUtilsProvider;
        this.jsonConverterProvider = jsonConverterProvider;
    }

    @Override
    public ArpPoisonChecker get() {
        return new ArpPoisonChecker(wifiManagerProvider.get(), utilsProvider.get(), arpUtilsProvider.get(),
                settingsProvider.get(), networkUtilsProvider.get(), jsonConverterProvider.get());
    }

    public static ArpPoisonCheckerFactory create(Provider<WifiManager> wifiManagerProvider,
                                                 Provider<Utils> utilsProvider,
                                                 Provider<ArpUtils> arpUtilsProvider,
                                                 Provider<DeviceSettings> settingsProvider,
                                                 Provider<NetworkUtils> networkUtilsProvider,
                                                 Provider<JsonConverter> jsonConverterProvider) {
        return new ArpPoisonCheckerFactory(wifiManagerProvider, utilsProvider, arpUtilsProvider,
                settingsProvider, networkUtilsProvider, jsonConverterProvider);
    }
}
