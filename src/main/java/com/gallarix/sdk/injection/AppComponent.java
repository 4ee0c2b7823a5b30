package com.gallarix.sdk.injection;

import com.gallarix.core.common.service_manager.BaseService;
import com.gallarix.core.common.work_manager.worker.BaseWorker;
import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.components.services.NotificationBlockListener;
import com.gallarix.sdk.SBMClientImpl;

/**
 * The SDK's object graph: fills the members of the objects that Android or the SDK creates.
 */
public interface AppComponent {
    void inject(SBMClientImpl client);

    void inject(SdkDelegate sdkDelegate);

    void inject(BaseWorker worker);

    void inject(BaseService service);

    void inject(NotificationBlockListener listener);

    void inject(ApkUpdateReceiver receiver);

    void inject(ConnectivityChangeReceiver receiver);
}
