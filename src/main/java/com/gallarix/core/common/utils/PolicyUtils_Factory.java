package com.gallarix.core.common.utils;

import com.gallarix.core.dao.PolicyActionParamDao;
import com.gallarix.core.dao.PolicyApplicationDao;
import com.gallarix.core.dao.PolicyGroupDao;
import com.gallarix.core.dao.PolicyMitigationDao;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.threats.ThreatManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new PolicyUtils over the four policy DAOs.
 */
public final class PolicyUtils_Factory implements Factory<PolicyUtils> {
    private final Provider<PolicyActionParamDao> actionParamsProvider;
    private final Provider<PolicyMitigationDao> mitigationsProvider;
    private final Provider<PolicyApplicationDao> applicationsProvider;
    private final Provider<PolicyGroupDao> groupsProvider;
    private final Provider<JsonConverter> jsonConverterProvider;
    private final Provider<ThreatManager> threatManagerProvider;
    private final Provider<BasicThreatUtils> basicThreatUtilsProvider;

    public PolicyUtils_Factory(Provider<PolicyActionParamDao> actionParamsProvider,
                               Provider<PolicyMitigationDao> mitigationsProvider,
                               Provider<PolicyApplicationDao> applicationsProvider,
                               Provider<PolicyGroupDao> groupsProvider,
                               Provider<JsonConverter> jsonConverterProvider,
                               Provider<ThreatManager> threatManagerProvider,
                               Provider<BasicThreatUtils> basicThreatUtilsProvider) {
        this.actionParamsProvider = actionParamsProvider;
        this.mitigationsProvider = mitigationsProvider;
        this.applicationsProvider = applicationsProvider;
        this.groupsProvider = groupsProvider;
        this.jsonConverterProvider = jsonConverterProvider;
        this.threatManagerProvider = threatManagerProvider;
        this.basicThreatUtilsProvider = basicThreatUtilsProvider;
    }

    @Override
    public PolicyUtils get() {
        return new PolicyUtils(actionParamsProvider.get(), mitigationsProvider.get(),
                applicationsProvider.get(), groupsProvider.get(), jsonConverterProvider.get(),
                threatManagerProvider.get(), basicThreatUtilsProvider.get());
    }

    public static PolicyUtils_Factory create(Provider<PolicyActionParamDao> actionParamsProvider,
                                             Provider<PolicyMitigationDao> mitigationsProvider,
                                             Provider<PolicyApplicationDao> applicationsProvider,
                                             Provider<PolicyGroupDao> groupsProvider,
                                             Provider<JsonConverter> jsonConverterProvider,
                                             Provider<ThreatManager> threatManagerProvider,
                                             Provider<BasicThreatUtils> basicThreatUtilsProvider) {
        return new PolicyUtils_Factory(actionParamsProvider, mitigationsProvider, applicationsProvider,
                groupsProvider, jsonConverterProvider, threatManagerProvider, basicThreatUtilsProvider);
    }
}
