package com.gallarix.core.common.messaging;

import javax.inject.Provider;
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
public final class MessageHandlerFactoryInjector {
    @SuppressWarnings("ConstantConditions")
    public static void injectLogUploadHandlerProvider(
            MessageHandlerFactory instance, Provider<LogUploadHandler> logUploadHandlerProvider) {
        // There is no null check here. A null provider is stored as-is and fails later in
        // createMessageHandler.
        instance.logUploadHandlerProvider = logUploadHandlerProvider;
    }

    @SuppressWarnings("ConstantConditions")
    public static void injectConfigurationChangeHandlerProvider(
            MessageHandlerFactory instance,
            Provider<ConfigurationChangeHandler> configurationChangeHandlerProvider) {
        instance.configurationChangeHandlerProvider = configurationChangeHandlerProvider;
    }

    @SuppressWarnings("ConstantConditions")
    public static void injectPolicyChangeHandlerProvider(
            MessageHandlerFactory instance, Provider<PolicyChangedHandler> policyChangeHandlerProvider) {
        instance.policyChangeHandlerProvider = policyChangeHandlerProvider;
    }

    @SuppressWarnings("ConstantConditions")
    public static void injectTfChangeHandlerProvider(
            MessageHandlerFactory instance, Provider<TfChangeHandler> tfChangeHandlerProvider) {
        instance.tfChangeHandlerProvider = tfChangeHandlerProvider;
    }

    @SuppressWarnings("ConstantConditions")
    public static void injectAttributeDetectedHandlerProvider(
            MessageHandlerFactory instance, Provider<PushNotificationHandler> attributeDetectedHandlerProvider) {
        instance.attributeDetectedHandlerProvider = attributeDetectedHandlerProvider;
    }

    @SuppressWarnings("ConstantConditions")
    public static void injectPropertiesUploadHandlerProvider(MessageHandlerFactory instance,
                                                             Provider<PropertiesUploadHandler> propertiesUploadHandlerProvider) {
        instance.propertiesUploadHandlerProvider = propertiesUploadHandlerProvider;
    }

}
