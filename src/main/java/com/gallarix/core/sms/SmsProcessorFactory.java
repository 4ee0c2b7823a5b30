/*
 * Dagger factory for SMSProcessor. It holds seven providers, and each get() or create() call
 * resolves every one of them and passes the values to the SMSProcessor constructor. The static
 * create builds the factory itself. No instances are kept, so how often a dependency is rebuilt
 * depends on each provider's scoping.
 */
package com.gallarix.core.sms;

import android.content.ContentResolver;

import javax.inject.Provider;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.DeviceDetectedAttributesUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.status.StatusNotifier;
import dagger.internal.Factory;

public final class SmsProcessorFactory implements Factory<SMSProcessor> {
    private final Provider<DeviceDetectedAttributesUtils> attributesUtilsProvider;
    private final Provider<DeviceSettings> commonProvider;
    private final Provider<ContentResolver> contentResolverProvider;
    private final Provider<StatusNotifier> featureProvider;
    /**
     * SMSObserverManager's constructor, as built by SMSObserverManagerFactory, takes no
     * SMSProcessor, so these two factories do not depend on each other in a cycle.
     */
    private final Provider<SMSObserverManager> smsScannerProvider;
    private final Provider<SmsCursorParser> smsCursorParserProvider;
    private final Provider<Utils> utilsProvider;

    @Override
    public SMSProcessor get() {
        return create();
    }

    public SmsProcessorFactory(Provider<SMSObserverManager> smsScannerProvider, Provider<ContentResolver> contentResolverProvider, Provider<SmsCursorParser> smsCursorParserProvider, Provider<DeviceSettings> commonProvider, Provider<DeviceDetectedAttributesUtils> attributesUtilsProvider, Provider<Utils> utilsProvider, Provider<StatusNotifier> featureProvider) {
        this.smsScannerProvider = smsScannerProvider;
        this.contentResolverProvider = contentResolverProvider;
        this.smsCursorParserProvider = smsCursorParserProvider;
        this.commonProvider = commonProvider;
        this.attributesUtilsProvider = attributesUtilsProvider;
        this.utilsProvider = utilsProvider;
        this.featureProvider = featureProvider;
    }

    public SMSProcessor create() {
        // Argument order must match SMSProcessor's constructor: observer manager, content
        // resolver, cursor parser, settings, attributes utils, utils, status notifier.
        return new SMSProcessor(this.smsScannerProvider.get(), this.contentResolverProvider.get(), this.smsCursorParserProvider.get(), this.commonProvider.get(), this.attributesUtilsProvider.get(), this.utilsProvider.get(), this.featureProvider.get());
    }

    /**
     * Takes the same seven providers in the same order as the constructor.
     */
    public static SmsProcessorFactory create(Provider<SMSObserverManager> smsScannerProvider, Provider<ContentResolver> contentResolverProvider, Provider<SmsCursorParser> smsCursorParserProvider, Provider<DeviceSettings> commonProvider, Provider<DeviceDetectedAttributesUtils> attributesUtilsProvider, Provider<Utils> utilsProvider, Provider<StatusNotifier> featureProvider) {
        return new SmsProcessorFactory(smsScannerProvider, contentResolverProvider, smsCursorParserProvider, commonProvider, attributesUtilsProvider, utilsProvider, featureProvider);
    }
}
