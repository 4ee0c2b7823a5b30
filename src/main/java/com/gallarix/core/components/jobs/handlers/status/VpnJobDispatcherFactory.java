package com.gallarix.core.components.jobs.handlers.status;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.vpn.VpnJobDispatcher;
import com.gallarix.core.configuration.VPNSettingsProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new VpnJobDispatcher.
 */
public final class VpnJobDispatcherFactory implements Factory<VpnJobDispatcher> {
    private final Provider<VPNSettingsProvider> vpnSettingsProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<CommonUtils> commonUtilsProvider;
    private final Provider<IJobEnqueue> jobEnqueueProvider;

    public VpnJobDispatcherFactory(Provider<VPNSettingsProvider> vpnSettingsProvider,
                                   Provider<Utils> utilsProvider,
                                   Provider<CommonUtils> commonUtilsProvider,
                                   Provider<IJobEnqueue> jobEnqueueProvider) {
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.utilsProvider = utilsProvider;
        this.commonUtilsProvider = commonUtilsProvider;
        this.jobEnqueueProvider = jobEnqueueProvider;
    }

    @Override
    public VpnJobDispatcher get() {
        return new VpnJobDispatcher(vpnSettingsProvider.get(), utilsProvider.get(), commonUtilsProvider.get(),
                jobEnqueueProvider.get());
    }

    public static VpnJobDispatcherFactory create(Provider<VPNSettingsProvider> vpnSettingsProvider,
                                                 Provider<Utils> utilsProvider,
                                                 Provider<CommonUtils> commonUtilsProvider,
                                                 Provider<IJobEnqueue> jobEnqueueProvider) {
        return new VpnJobDispatcherFactory(vpnSettingsProvider, utilsProvider, commonUtilsProvider,
                jobEnqueueProvider);
    }
}
