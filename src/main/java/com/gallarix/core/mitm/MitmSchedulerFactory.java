package com.gallarix.core.mitm;

import com.mitigation.vpn.VpnMitigation;
import com.gallarix.a.a.a_2;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.RetryState;
import com.gallarix.core.common.utils.ForegroundServiceUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.dagger.a.c_2;

/**
 * Each get() builds a new MitmScheduler, so the in-memory scheduled flag is never shared between
 * the instances it creates.
 */
public final class MitmSchedulerFactory implements c_2<MitmScheduler> {
    /**
     * The providers are held rather than their values, so dependencies are fetched only when a
     * scheduler is built.
     */
    private final a_2<RetryState> connectivityStateProvider;

    private final a_2<DevicePropertiesScheduler> propertyReporterProvider;

    private final a_2<NetworkUtils> networkUtilsProvider;

    private final a_2<IJobEnqueue> jobEnqueueProvider;

    private final a_2<VpnMitigation> vpnMitigationProvider;

    private final a_2<Utils> utilsProvider;

    private final a_2<ForegroundServiceUtils> foregroundServiceUtilsProvider;

    @Override
    public MitmScheduler get() {
        return newInstance();
    }

    public MitmSchedulerFactory(a_2<RetryState> connectivityStateProvider,
                                a_2<DevicePropertiesScheduler> propertyReporterProvider,
                                a_2<NetworkUtils> networkUtilsProvider,
                                a_2<IJobEnqueue> jobEnqueueProvider,
                                a_2<VpnMitigation> vpnMitigationProvider,
                                a_2<Utils> utilsProvider,
                                a_2<ForegroundServiceUtils> foregroundServiceUtilsProvider) {

        this.connectivityStateProvider = connectivityStateProvider;
        this.propertyReporterProvider = propertyReporterProvider;
        this.networkUtilsProvider = networkUtilsProvider;
        this.jobEnqueueProvider = jobEnqueueProvider;
        this.vpnMitigationProvider = vpnMitigationProvider;
        this.utilsProvider = utilsProvider;
        this.foregroundServiceUtilsProvider = foregroundServiceUtilsProvider;
    }

    /**
     * Every provider is queried again on each call. The argument order must follow MitmScheduler's
     * constructor: RetryState, DevicePropertiesScheduler, NetworkUtils, IJobEnqueue,
     * VpnMitigation, Utils, ForegroundServiceUtils.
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
     * Unlike CertificatePinningHandlerFactory.create(), this returns a new factory on every call.
     */
    public static MitmSchedulerFactory create(a_2<RetryState> connectivityStateProvider,
                                              a_2<DevicePropertiesScheduler> propertyReporterProvider,
                                              a_2<NetworkUtils> networkUtilsProvider,
                                              a_2<IJobEnqueue> jobEnqueueProvider,
                                              a_2<VpnMitigation> vpnMitigationProvider,
                                              a_2<Utils> utilsProvider,
                                              a_2<ForegroundServiceUtils> foregroundServiceUtilsProvider) {
        return new MitmSchedulerFactory(connectivityStateProvider, propertyReporterProvider, networkUtilsProvider, jobEnqueueProvider,
                vpnMitigationProvider, utilsProvider, foregroundServiceUtilsProvider);
    }
}
