package com.gallarix.core.server;

import java.util.HashSet;

/**
 * Receives the SDK's local events.
 */
public interface LocalServerListener {
    void onEvent(LocalServerService.LocalEvent event);

    void onDeviceConfigurationReceived(boolean needUpdateSubscription, HashSet<String> activeDynamicTypes);
}
