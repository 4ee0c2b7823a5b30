package com.gallarix.core.components.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.NetworkChangeBulkDetector;
import com.gallarix.core.injection.Injector;

/**
 * Told of each connectivity change (CONNECTIVITY_ACTION); the bulk detector runs the
 * connectivity-change job once the network has settled.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    NetworkChangeBulkDetector networkChangeBulkDetector;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // Before the SDK client exists in this process there is nothing to inject from.
        try {
            Injector.inject(context, this);
        } catch (Exception e) {
            LogFacade.logError("ConnectivityChangeReceiver: not injected", e);
            return;
        }
        LogFacade.logInfo("ConnectivityChangeReceiver: " + intent.getAction());
        networkChangeBulkDetector.post();
    }
}
