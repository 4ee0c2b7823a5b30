package com.gallarix.core.common.messaging;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.messaging.handlers.ConfigurationChangeHandler;
import com.gallarix.core.common.messaging.handlers.LogUploadHandler;
import com.gallarix.core.common.messaging.handlers.PolicyChangedHandler;
import com.gallarix.core.common.messaging.handlers.PropertiesUploadHandler;
import com.gallarix.core.common.messaging.handlers.PushNotificationHandler;
import com.gallarix.core.common.messaging.handlers.TfChangeHandler;

/**
 * Static setters for MessageHandlerFactory's package-private fields. The class must stay in the
 * same package to reach them.
 */
public final class MessageHandlerFactoryInjector implements com.gallarix.dagger.a_2<MessageHandlerFactory> {
    @SuppressWarnings("ConstantConditions")
    public static void injectLogUploadHandlerProvider(
            MessageHandlerFactory instance, a_2<LogUploadHandler> logUploadHandlerProvider) {
        // There is no null check here. A null provider is stored as-is and fails later in
        // createMessageHandler.
        instance.logUploadHandlerProvider = logUploadHandlerProvider;
    }

    @SuppressWarnings("ConstantConditions")
    public static void injectConfigurationChangeHandlerProvider(
            MessageHandlerFactory instance,
            a_2<ConfigurationChangeHandler> configurationChangeHandlerProvider) {
        instance.configurationChangeHandlerProvider = configurationChangeHandlerProvider;
    }

    @SuppressWarnings("ConstantConditions")
    public static void injectPolicyChangeHandlerProvider(
            MessageHandlerFactory instance, a_2<PolicyChangedHandler> policyChangeHandlerProvider) {
        instance.policyChangeHandlerProvider = policyChangeHandlerProvider;
    }

    @SuppressWarnings("ConstantConditions")
    public static void injectTfChangeHandlerProvider(
            MessageHandlerFactory instance, a_2<TfChangeHandler> tfChangeHandlerProvider) {
        instance.tfChangeHandlerProvider = tfChangeHandlerProvider;
    }

    @SuppressWarnings("ConstantConditions")
    public static void injectAttributeDetectedHandlerProvider(
            MessageHandlerFactory instance, a_2<PushNotificationHandler> attributeDetectedHandlerProvider) {
        instance.attributeDetectedHandlerProvider = attributeDetectedHandlerProvider;
    }

    @SuppressWarnings("ConstantConditions")
    public static void injectPropertiesUploadHandlerProvider(MessageHandlerFactory instance,
                                                             a_2<PropertiesUploadHandler> propertiesUploadHandlerProvider) {
        instance.propertiesUploadHandlerProvider = propertiesUploadHandlerProvider;
    }

}
