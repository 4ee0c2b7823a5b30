/*
 * Builds MitmScheduler objects for dependency injection from seven providers, one for each
 * constructor argument. create only wraps the providers, and nothing is fetched until get or
 * newInstance runs. Each such call asks every provider again and constructs a new MitmScheduler,
 * so whether schedulers share dependencies depends on what the providers return.
 */
package com.gallarix.core.mitm;

import com.mitigation.vpn.VpnMitigation;
import javax.inject.Provider;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.RetryState;
import com.gallarix.core.common.utils.ForegroundServiceUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import dagger.internal.Factory;

public final class MitmSchedulerFactory implements Factory<MitmScheduler> {
    /**
     * Each provider field maps to one MitmScheduler constructor parameter; newInstance passes them
     * in constructor order, which must stay aligned when parameters are added or moved.
     */
    private final Provider<RetryState> connectivityStateProvider;

    private final Provider<DevicePropertiesScheduler> propertyReporterProvider;

    private final Provider<NetworkUtils> networkUtilsProvider;

    private final Provider<IJobEnqueue> jobEnqueueProvider;

    private final Provider<VpnMitigation> vpnMitigationProvider;

    private final Provider<Utils> utilsProvider;

    private final Provider<ForegroundServiceUtils> foregroundServiceUtilsProvider;

    @Override
    public MitmScheduler get() {
        // Delegates to newInstance, so each get yields a separate MitmScheduler rather than a
        // cached one.
        return newInstance();
    }

    /**
     * Only stores the providers and calls none of them, so building the factory has no effect on
     * the dependencies.
     */
    public MitmSchedulerFactory(Provider<RetryState> connectivityStateProvider,
                                Provider<DevicePropertiesScheduler> propertyReporterProvider,
                                Provider<NetworkUtils> networkUtilsProvider,
                                Provider<IJobEnqueue> jobEnqueueProvider,
                                Provider<VpnMitigation> vpnMitigationProvider,
                                Provider<Utils> utilsProvider,
                                Provider<ForegroundServiceUtils> foregroundServiceUtilsProvider) {

        this.connectivityStateProvider = connectivityStateProvider;
        this.propertyReporterProvider = propertyReporterProvider;
        this.networkUtilsProvider = networkUtilsProvider;
        this.jobEnqueueProvider = jobEnqueueProvider;
        this.vpnMitigationProvider = vpnMitigationProvider;
        this.utilsProvider = utilsProvider;
        this.foregroundServiceUtilsProvider = foregroundServiceUtilsProvider;
    }

    /**
     * Calls get on all seven providers in argument order, then passes the results to the
     * MitmScheduler constructor.
     */
    public MitmScheduler newInstance() {
        return new MitmScheduler(connectivityStateProvider.get(),
                propertyReporterProvider.get(),
                networkUtilsProvider.get(),
                jobEnqueueProvider.get(),
                vpnMitigationProvider.get(),
                utilsProvider.get(),
                foregroundServiceUtilsProvider.get());
    }

    /**
     * Static entry point equivalent to the constructor; unlike the certificate pinning factory, it
     * returns a new factory on every call.
     */
    public static MitmSchedulerFactory create(Provider<RetryState> connectivityStateProvider,
                                              Provider<DevicePropertiesScheduler> propertyReporterProvider,
                                              Provider<NetworkUtils> networkUtilsProvider,
                                              Provider<IJobEnqueue> jobEnqueueProvider,
                                              Provider<VpnMitigation> vpnMitigationProvider,
                                              Provider<Utils> utilsProvider,
                                              Provider<ForegroundServiceUtils> foregroundServiceUtilsProvider) {
        return new MitmSchedulerFactory(connectivityStateProvider, propertyReporterProvider, networkUtilsProvider, jobEnqueueProvider,
                vpnMitigationProvider, utilsProvider, foregroundServiceUtilsProvider);
    }
}
