package com.gallarix.core.common.messaging;

import java.util.HashSet;
import java.util.Set;

/**
 * Whitelist of notification type names, filled once in the static block and never changed after.
 */
public final class ValidNotificationTypes {

    private static Set<String> validTypes = new HashSet<String>();

    static {
        validTypes.add("LOG_UPLOAD");
        validTypes.add("CONFIGURATION_CHANGE");
        validTypes.add("TF_CHANGE");
        validTypes.add("POLICY_CHANGE");
        validTypes.add("ATTRIBUTE_DETECTED_ON_SERVER");
        validTypes.add("PROPERTIES_UPLOAD");
        validTypes.add("ATO_PUSH");
        validTypes.add("VERSION_UPDATE");
        validTypes.add("APP_UPLOAD");
        validTypes.add("APP_UPLOAD_REQUEST");
        validTypes.add("CLIENT_VERSION_UPDATE");
        validTypes.add("POLICY_LINK_CHANGE");
        validTypes.add("POLICY_STORAGE_INFO_CHANGE");
        validTypes.add("UPDATE_YARA");
        validTypes.add("AUTO_REGISTER");

    }

    /**
     * Exact, case-sensitive match. A null type returns false.
     */
    public static boolean isValidType(String type) {
        return validTypes.contains(type);
    }
}
