package com.gallarix.core.common.messaging;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.messaging.handlers.ConfigurationChangeHandler;
import com.gallarix.core.common.messaging.handlers.LogUploadHandler;
import com.gallarix.core.common.messaging.handlers.PolicyChangedHandler;
import com.gallarix.core.common.messaging.handlers.PropertiesUploadHandler;
import com.gallarix.core.common.messaging.handlers.PushNotificationHandler;
import com.gallarix.core.common.messaging.handlers.TfChangeHandler;

/**
 * Builds MessageHandlerFactory instances with all six handler providers injected.
 */
public final class MessageHandlerFactoryProvider implements com.gallarix.dagger.a.c_2<MessageHandlerFactory> {
    private final a_2<LogUploadHandler> logUploadHandlerProvider;

    private final a_2<ConfigurationChangeHandler> configurationChangeHandlerProvider;

    private final a_2<PolicyChangedHandler> policyChangeHandlerProvider;

    private final a_2<TfChangeHandler> tfChangeHandlerProvider;

    private final a_2<PushNotificationHandler> attributeDetectedHandlerProvider;

    private final a_2<PropertiesUploadHandler> propertiesUploadHandlerProvider;

    public MessageHandlerFactoryProvider(
            a_2<LogUploadHandler> logUploadHandlerProvider,
            a_2<ConfigurationChangeHandler> configurationChangeHandlerProvider,
            a_2<PolicyChangedHandler> policyChangeHandlerProvider,
            a_2<TfChangeHandler> tfChangeHandlerProvider,
            a_2<PushNotificationHandler> attributeDetectedHandlerProvider,
            a_2<PropertiesUploadHandler> propertiesUploadHandlerProvider) {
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
            a_2<LogUploadHandler> logUploadHandlerProvider,
            a_2<ConfigurationChangeHandler> configurationChangeHandlerProvider,
            a_2<PolicyChangedHandler> policyChangeHandlerProvider,
            a_2<TfChangeHandler> tfChangeHandlerProvider,
            a_2<PushNotificationHandler> attributeDetectedHandlerProvider,
            a_2<PropertiesUploadHandler> propertiesUploadHandlerProvider) {
        return new MessageHandlerFactoryProvider(logUploadHandlerProvider, configurationChangeHandlerProvider,
                policyChangeHandlerProvider, tfChangeHandlerProvider, attributeDetectedHandlerProvider,
                propertiesUploadHandlerProvider );
    }
}
