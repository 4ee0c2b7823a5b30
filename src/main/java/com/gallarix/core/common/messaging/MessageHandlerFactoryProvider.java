package com.gallarix.core.common.messaging;

import javax.inject.Provider;
import com.gallarix.core.common.messaging.handlers.ConfigurationChangeHandler;
import com.gallarix.core.common.messaging.handlers.LogUploadHandler;
import com.gallarix.core.common.messaging.handlers.PolicyChangedHandler;
import com.gallarix.core.common.messaging.handlers.PropertiesUploadHandler;
import com.gallarix.core.common.messaging.handlers.PushNotificationHandler;
import com.gallarix.core.common.messaging.handlers.TfChangeHandler;

/**
 * Builds MessageHandlerFactory instances with all six handler providers injected.
 */
public final class MessageHandlerFactoryProvider implements dagger.internal.Factory<MessageHandlerFactory> {
    private final Provider<LogUploadHandler> logUploadHandlerProvider;

    private final Provider<ConfigurationChangeHandler> configurationChangeHandlerProvider;

    private final Provider<PolicyChangedHandler> policyChangeHandlerProvider;

    private final Provider<TfChangeHandler> tfChangeHandlerProvider;

    private final Provider<PushNotificationHandler> attributeDetectedHandlerProvider;

    private final Provider<PropertiesUploadHandler> propertiesUploadHandlerProvider;

    public MessageHandlerFactoryProvider(
            Provider<LogUploadHandler> logUploadHandlerProvider,
            Provider<ConfigurationChangeHandler> configurationChangeHandlerProvider,
            Provider<PolicyChangedHandler> policyChangeHandlerProvider,
            Provider<TfChangeHandler> tfChangeHandlerProvider,
            Provider<PushNotificationHandler> attributeDetectedHandlerProvider,
            Provider<PropertiesUploadHandler> propertiesUploadHandlerProvider) {
        this.logUploadHandlerProvider = logUploadHandlerProvider;
        this.configurationChangeHandlerProvider = configurationChangeHandlerProvider;
        this.policyChangeHandlerProvider = policyChangeHandlerProvider;
        this.tfChangeHandlerProvider = tfChangeHandlerProvider;
        this.attributeDetectedHandlerProvider = attributeDetectedHandlerProvider;
        this.propertiesUploadHandlerProvider = propertiesUploadHandlerProvider;
    }

    @Override
    public MessageHandlerFactory get() {
        return createHandlerFactory();
    }

    /**
     * All six injections are needed, because createMessageHandler dereferences the matching field
     * for its type. A skipped one leaves that field null and throws NullPointerException only when
     * that notification type arrives. The order of the calls does not matter.
     */
    public MessageHandlerFactory createHandlerFactory() {
        MessageHandlerFactory handlerFactory = new MessageHandlerFactory();
        MessageHandlerFactoryInjector.injectLogUploadHandlerProvider(handlerFactory, logUploadHandlerProvider);
        MessageHandlerFactoryInjector.injectConfigurationChangeHandlerProvider(handlerFactory,
                configurationChangeHandlerProvider);
        MessageHandlerFactoryInjector.injectPolicyChangeHandlerProvider(handlerFactory,
                policyChangeHandlerProvider);
        MessageHandlerFactoryInjector.injectTfChangeHandlerProvider(handlerFactory, tfChangeHandlerProvider);
        MessageHandlerFactoryInjector.injectAttributeDetectedHandlerProvider(handlerFactory,
                attributeDetectedHandlerProvider);
        MessageHandlerFactoryInjector.injectPropertiesUploadHandlerProvider(handlerFactory, propertiesUploadHandlerProvider);
        return handlerFactory;
    }

    /**
     * Static entry equivalent to the constructor. The parameter order must match the
     * constructor's; the distinct generic types make a swap fail to compile.
     */
    public static MessageHandlerFactoryProvider create(
            Provider<LogUploadHandler> logUploadHandlerProvider,
            Provider<ConfigurationChangeHandler> configurationChangeHandlerProvider,
            Provider<PolicyChangedHandler> policyChangeHandlerProvider,
            Provider<TfChangeHandler> tfChangeHandlerProvider,
            Provider<PushNotificationHandler> attributeDetectedHandlerProvider,
            Provider<PropertiesUploadHandler> propertiesUploadHandlerProvider) {
        return new MessageHandlerFactoryProvider(logUploadHandlerProvider, configurationChangeHandlerProvider,
                policyChangeHandlerProvider, tfChangeHandlerProvider, attributeDetectedHandlerProvider,
                propertiesUploadHandlerProvider );
    }
}
