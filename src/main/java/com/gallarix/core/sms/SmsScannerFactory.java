package com.gallarix.core.sms;

import android.content.Context;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.DeviceDetectedAttributesUtils;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.dagger.a.c_2;

/**
 * Builds SMSObserverManager from nine held objects. get() and create() build a new instance on
 * every call; nothing is cached.
 */
public final class SmsScannerFactory implements c_2<SMSObserverManager> {
    private final a_2<RetryMsgDao> retryMsgDaoProvider;
    private final a_2<DeviceDetectedAttributesUtils> attributesUtilsProvider;
    private final a_2<DeviceSettings> commonProvider;
    private final a_2<Context> contextProvider;
    private final a_2<JsonConverter> dataProvider;
    private final a_2<StatusNotifier> featureProvider;
    private final a_2<IJobEnqueue> jobEnqueueProvider;
    private final a_2<RetrySendMsgManager> retryMsgProvider;
    private final a_2<DevicePropertiesScheduler> storageProvider;

    @Override
    public SMSObserverManager get() {
        return create();
    }

    /**
     * Field names do not always follow the type. dataProvider holds JsonConverter, storageProvider
     * holds DevicePropertiesScheduler, and featureProvider holds StatusNotifier.
     */
    public SmsScannerFactory(a_2<Context> contextProvider, a_2<DeviceSettings> commonProvider, a_2<DeviceDetectedAttributesUtils> attributesUtilsProvider, a_2<RetryMsgDao> retryMsgDaoProvider, a_2<RetrySendMsgManager> retryMsgProvider, a_2<JsonConverter> dataProvider, a_2<DevicePropertiesScheduler> storageProvider, a_2<StatusNotifier> featureProvider, a_2<IJobEnqueue> jobEnqueueProvider) {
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
        // Argument order must match SMSObserverManager's constructor. It differs from the field
        // declaration order.
        return new SMSObserverManager(this.contextProvider.get(), this.commonProvider.get(), this.attributesUtilsProvider.get(), this.retryMsgDaoProvider.get(), this.retryMsgProvider.get(), this.dataProvider.get(), this.storageProvider.get(), this.featureProvider.get(), this.jobEnqueueProvider.get());
    }

    /**
     * Static form of the constructor, with the same argument order.
     */
    public static SmsScannerFactory create(a_2<Context> contextProvider, a_2<DeviceSettings> commonProvider, a_2<DeviceDetectedAttributesUtils> attributesUtilsProvider, a_2<RetryMsgDao> retryMsgDaoProvider, a_2<RetrySendMsgManager> retryMsgProvider, a_2<JsonConverter> dataProvider, a_2<DevicePropertiesScheduler> storageProvider, a_2<StatusNotifier> featureProvider, a_2<IJobEnqueue> jobEnqueueProvider) {
        return new SmsScannerFactory(contextProvider, commonProvider, attributesUtilsProvider, retryMsgDaoProvider, retryMsgProvider, dataProvider, storageProvider, featureProvider, jobEnqueueProvider);
    }
}
