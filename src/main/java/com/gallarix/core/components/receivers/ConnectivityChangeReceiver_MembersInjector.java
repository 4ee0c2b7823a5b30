package com.gallarix.core.components.receivers;

import com.gallarix.core.common.utils.NetworkChangeBulkDetector;

/**
 * Field setters for ConnectivityChangeReceiver.
 */
public final class ConnectivityChangeReceiver_MembersInjector {
    private ConnectivityChangeReceiver_MembersInjector() {
    }

    public static void injectNetworkChangeBulkDetector(ConnectivityChangeReceiver instance,
                                                       NetworkChangeBulkDetector networkChangeBulkDetector) {
        instance.networkChangeBulkDetector = networkChangeBulkDetector;
    }
}
