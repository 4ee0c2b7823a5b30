/*
 * Builds SMSObserverManager instances for Dagger. Nine providers are stored at construction, and
 * each get() or create() call resolves every one of them and passes the values to the
 * SMSObserverManager constructor. The static create overload only wraps the constructor, so the
 * factory can be obtained without calling new. The factory keeps no instances, so any sharing of
 * dependencies between two calls comes from how each provider is scoped.
 */
package com.gallarix.core.sms;

import android.content.Context;

import javax.inject.Provider;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.DeviceDetectedAttributesUtils;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.status.StatusNotifier;
import dagger.internal.Factory;

public final class SMSObserverManagerFactory implements Factory<SMSObserverManager> {
    /**
     * Providers are held unresolved, and nothing is fetched from them until create() runs.
     */
    private final Provider<RetryMsgDao> retryMsgDaoProvider;
    private final Provider<DeviceDetectedAttributesUtils> attributesUtilsProvider;
    private final Provider<DeviceSettings> commonProvider;
    private final Provider<Context> contextProvider;
    private final Provider<JsonConverter> dataProvider;
    private final Provider<StatusNotifier> featureProvider;
    private final Provider<IJobEnqueue> jobEnqueueProvider;
    private final Provider<RetrySendMsgManager> retryMsgProvider;
    private final Provider<DevicePropertiesScheduler> storageProvider;

    @Override
    public SMSObserverManager get() {
        return create();
    }

    /**
     * Parameter order here differs from the order in which the fields are declared. The order that
     * matters is the one create() uses for the SMSObserverManager call, so a new dependency must
     * be added to the constructor, the static create and the instance create together.
     */
    public SMSObserverManagerFactory(Provider<Context> contextProvider, Provider<DeviceSettings> commonProvider, Provider<DeviceDetectedAttributesUtils> attributesUtilsProvider, Provider<RetryMsgDao> retryMsgDaoProvider, Provider<RetrySendMsgManager> retryMsgProvider, Provider<JsonConverter> dataProvider, Provider<DevicePropertiesScheduler> storageProvider, Provider<StatusNotifier> featureProvider, Provider<IJobEnqueue> jobEnqueueProvider) {
        this.contextProvider = contextProvider;
        this.commonProvider = commonProvider;
        this.attributesUtilsProvider = attributesUtilsProvider;
        this.retryMsgDaoProvider = retryMsgDaoProvider;
        this.retryMsgProvider = retryMsgProvider;
        this.dataProvider = dataProvider;
        this.storageProvider = storageProvider;
        this.featureProvider = featureProvider;
        this.jobEnqueueProvider = jobEnqueueProvider;
    }

    public SMSObserverManager create() {
        // Argument order must match the SMSObserverManager constructor: context, settings,
        // attributes utils, retry DAO, retry manager, JSON converter, properties scheduler, status
        // notifier, job enqueuer.
        return new SMSObserverManager(this.contextProvider.get(), this.commonProvider.get(), this.attributesUtilsProvider.get(), this.retryMsgDaoProvider.get(), this.retryMsgProvider.get(), this.dataProvider.get(), this.storageProvider.get(), this.featureProvider.get(), this.jobEnqueueProvider.get());
    }

    /**
     * Static counterpart of the constructor, taking the same nine providers in the same order.
     */
    public static SMSObserverManagerFactory create(Provider<Context> contextProvider, Provider<DeviceSettings> commonProvider, Provider<DeviceDetectedAttributesUtils> attributesUtilsProvider, Provider<RetryMsgDao> retryMsgDaoProvider, Provider<RetrySendMsgManager> retryMsgProvider, Provider<JsonConverter> dataProvider, Provider<DevicePropertiesScheduler> storageProvider, Provider<StatusNotifier> featureProvider, Provider<IJobEnqueue> jobEnqueueProvider) {
        return new SMSObserverManagerFactory(contextProvider, commonProvider, attributesUtilsProvider, retryMsgDaoProvider, retryMsgProvider, dataProvider, storageProvider, featureProvider, jobEnqueueProvider);
    }
}
