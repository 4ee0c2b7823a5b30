package com.gallarix.core.common;

import android.content.Context;

import com.gallarix.core.common.http.IAjaxUtils;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.nativeapi.NativeApi;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new DexUnpacker.
 */
public final class DexUnpackerFactory implements Factory<DexUnpacker> {
    private final Provider<Context> contextProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<VPNSettingsProvider> vpnSettingsProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<IAjaxUtils> ajaxUtilsProvider;
    private final Provider<NativeApi> nativeApiProvider;

    public DexUnpackerFactory(Provider<Context> contextProvider,
                              Provider<DeviceSettings> settingsProvider,
                              Provider<VPNSettingsProvider> vpnSettingsProvider,
                              Provider<Utils> utilsProvider,
                              Provider<IAjaxUtils> ajaxUtilsProvider,
                              Provider<NativeApi> nativeApiProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.utilsProvider = utilsProvider;
        this.ajaxUtilsProvider = ajaxUtilsProvider;
        this.nativeApiProvider = nativeApiProvider;
    }

    @Override
    public DexUnpacker get() {
        return new DexUnpacker(contextProvider.get(), settingsProvider.get(), vpnSettingsProvider.get(),
                utilsProvider.get(), ajaxUtilsProvider.get(), nativeApiProvider.get());
    }

    public static DexUnpackerFactory create(Provider<Context> contextProvider,
                                            Provider<DeviceSettings> settingsProvider,
                                            Provider<VPNSettingsProvider> vpnSettingsProvider,
                                            Provider<Utils> utilsProvider,
                                            Provider<IAjaxUtils> ajaxUtilsProvider,
                                            Provider<NativeApi> nativeApiProvider) {
        return new DexUnpackerFactory(contextProvider, settingsProvider, vpnSettingsProvider, utilsProvider,
                ajaxUtilsProvider, nativeApiProvider);
    }
}
