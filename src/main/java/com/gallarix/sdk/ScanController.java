/*
 * Scan contract that also receives status events: start binds a context, and scan runs detection
 * types and reports through a callback.
 */
package com.gallarix.sdk;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public interface ScanController extends com.gallarix.core.status.StatusNotifier.StatusListener {

    void start(Context context);

    void scan(Context context, SBMScanCallback callback, int timeDelta, TimeUnit timeUnit, boolean isAuthorized,
              int... detectionTypes);
}
