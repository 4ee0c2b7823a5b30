package com.gallarix.core.sms;

import android.content.ContentResolver;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.DeviceDetectedAttributesUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.dagger.a.c_2;

/**
 * Builds SMSProcessor from seven held objects. get() and create() build a new instance on every
 * call.
 */
public final class SmsProcessorFactory implements c_2<SMSProcessor> {
    private final a_2<DeviceDetectedAttributesUtils> attributesUtilsProvider;
    private final a_2<DeviceSettings> commonProvider;
    private final a_2<ContentResolver> contentResolverProvider;
    private final a_2<StatusNotifier> featureProvider;
    private final a_2<SMSObserverManager> smsScannerProvider;
    private final a_2<SmsCursorParser> smsCursorParserProvider;
    private final a_2<Utils> utilsProvider;

    @Override
    public SMSProcessor get() {
        return create();
    }

    public SmsProcessorFactory(a_2<SMSObserverManager> smsScannerProvider, a_2<ContentResolver> contentResolverProvider, a_2<SmsCursorParser> smsCursorParserProvider, a_2<DeviceSettings> commonProvider, a_2<DeviceDetectedAttributesUtils> attributesUtilsProvider, a_2<Utils> utilsProvider, a_2<StatusNotifier> featureProvider) {
        this.smsScannerProvider = smsScannerProvider;
        this.contentResolverProvider = contentResolverProvider;
        this.smsCursorParserProvider = smsCursorParserProvider;
        this.commonProvider = commonProvider;
        this.attributesUtilsProvider = attributesUtilsProvider;
        this.utilsProvider = utilsProvider;
        this.featureProvider = featureProvider;
    }

    public SMSProcessor create() {
        // Argument order must match SMSProcessor's constructor. commonProvider supplies
        // DeviceSettings and featureProvider supplies StatusNotifier.
        return new SMSProcessor(this.smsScannerProvider.get(), this.contentResolverProvider.get(), this.smsCursorParserProvider.get(), this.commonProvider.get(), this.attributesUtilsProvider.get(), this.utilsProvider.get(), this.featureProvider.get());
    }

    /**
     * Static form of the constructor, with the same argument order.
     */
    public static SmsProcessorFactory create(a_2<SMSObserverManager> smsScannerProvider, a_2<ContentResolver> contentResolverProvider, a_2<SmsCursorParser> smsCursorParserProvider, a_2<DeviceSettings> commonProvider, a_2<DeviceDetectedAttributesUtils> attributesUtilsProvider, a_2<Utils> utilsProvider, a_2<StatusNotifier> featureProvider) {
        return new SmsProcessorFactory(smsScannerProvider, contentResolverProvider, smsCursorParserProvider, commonProvider, attributesUtilsProvider, utilsProvider, featureProvider);
    }
}
