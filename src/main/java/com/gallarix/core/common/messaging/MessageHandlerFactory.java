package com.gallarix.core.common.messaging;

import javax.inject.Provider;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.messaging.handlers.ConfigurationChangeHandler;
import com.gallarix.core.common.messaging.handlers.LogUploadHandler;
import com.gallarix.core.common.messaging.handlers.PolicyChangedHandler;
import com.gallarix.core.common.messaging.handlers.PropertiesUploadHandler;
import com.gallarix.core.common.messaging.handlers.PushNotificationHandler;
import com.gallarix.core.common.messaging.handlers.TfChangeHandler;

/**
 * The fields are package-private so that MessageHandlerFactoryInjector can assign them after
 * construction.
 */
public class MessageHandlerFactory {

    Provider<LogUploadHandler> logUploadHandlerProvider;
    Provider<ConfigurationChangeHandler> configurationChangeHandlerProvider;
    Provider<PolicyChangedHandler> policyChangeHandlerProvider;
    Provider<TfChangeHandler> tfChangeHandlerProvider;
    Provider<PushNotificationHandler> attributeDetectedHandlerProvider;
    Provider<PropertiesUploadHandler> propertiesUploadHandlerProvider;

    /**
     * Returns null for any type not listed below, so callers must check. ValidNotificationTypes
     * accepts more types than this handles. A null type throws NullPointerException at the switch.
     */
    public MessageHandler createMessageHandler(String notificationType, String input) {
        MessageHandler handler;
        switch (notificationType) {
            case "LOG_UPLOAD":
                handler = logUploadHandlerProvider.get();
                break;
            case "CONFIGURATION_CHANGE":
                handler = configurationChangeHandlerProvider.get();
                break;
            case "POLICY_CHANGE":
                handler = policyChangeHandlerProvider.get();
                break;
            case "TF_CHANGE":
                handler = tfChangeHandlerProvider.get();
                break;
            case "ATTRIBUTE_DETECTED_ON_SERVER":
                handler = attributeDetectedHandlerProvider.get();
                break;
            case "PROPERTIES_UPLOAD":
                handler = propertiesUploadHandlerProvider.get();
                break;
            default:
                LogFacade.logDebug("createMessageHandler wrong notification type: " + notificationType);
                return null;
        }
        // Every handler is initialised with the raw input before it is handed out.
        handler.init(input);
        return handler;
    }


}
