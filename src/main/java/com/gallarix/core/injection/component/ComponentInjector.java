package com.gallarix.core.injection.component;

import android.content.Context;

import com.gallarix.core.common.service_manager.BaseService;
import com.gallarix.core.common.work_manager.worker.BaseWorker;
import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.components.services.NotificationBlockListener;

/**
 * Fills the Android components the system creates (workers, services, receivers) from the SDK's
 * object graph; the SDK client registers itself through Injector.setComponent.
 */
public interface ComponentInjector {
    void inject(Context context, BaseWorker worker);

    void inject(Context context, BaseService service);

    void inject(Context context, ApkUpdateReceiver receiver);

    void inject(Context context, ConnectivityChangeReceiver receiver);

    void inject(Context context, NotificationBlockListener listener);
}
