package com.gallarix.core.components;

import android.content.Context;

import com.gallarix.core.common.features.FeatureFlagsImpl;
import com.gallarix.core.common.http.AjaxHttpClient;
import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.service_manager.BaseService;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.work_manager.worker.BaseWorker;
import com.gallarix.core.common.work_manager.worker.BaseWorker_MembersInjector;
import com.gallarix.core.components.jobs.providers.DeviceMsgQueueJobHandler;
import com.gallarix.core.components.jobs.providers.RetryMsgQueueJobHandler;
import com.gallarix.core.components.jobs.vpn.StatusUpdatesJobHandler;
import com.gallarix.core.components.jobs.vpn.VpnJobDispatcher;
import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.components.services.NotificationBlockListener;
import com.gallarix.core.components.work_manager.WorkManagerTestSupport;
import com.gallarix.core.configuration.VPNSettings;
import com.gallarix.core.injection.CoreGraph;
import com.gallarix.core.injection.Injector;
import com.gallarix.core.injection.component.ComponentInjector;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory_Factory;
import com.gallarix.core.retry_msg.impl.GeneralRetrySendMsgHandler;
import com.gallarix.core.shared.model.AndroidDeviceConfiguration;
import com.gallarix.core.status.ConnectivityUpdateManager;
import com.gallarix.core.status.StatusNotifier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import stubs.gateway.SdkGateway;

/**
 * The core's job objects on top of CoreGraph, joined as the SDK's component joins them, with the
 * gateway setting pointing at the gateway stand-in; the workers get their handlers from here.
 */
public final class CoreJobs {
    public final CoreGraph graph;
    public final StatusNotifier status = new StatusNotifier();
    public final AjaxHttpClient ajax;
    public final RetrySendMsgHandlerFactory retryHandlers;
    /** The job handlers the workers run, by job type. */
    public final Map<String, IJobHandler> handlers = new HashMap<>();

    public CoreJobs(SdkGateway gateway) {
        com.gallarix.core.common.logging.LogFacade.setBackend(new com.gallarix.core.common.logging.LogBackend() {
            public void info(String m) { System.out.println("I " + m); }
            public void debug(String m) { System.out.println("D " + m); }
            public void error(String m) { System.out.println("E " + m); }
            public void errorWithThrowable(String m, Throwable t) { System.out.println("E " + m + " " + t); t.printStackTrace(System.out); }
            public void warning(String m) { System.out.println("W " + m); }
            public void warningWithThrowable(String m, Throwable t) { System.out.println("W " + m + " " + t); }
            public void configure(boolean v, com.gallarix.core.common.logging.ILoggerCallback c) { }
        });
        WorkManagerTestSupport.start(RuntimeEnvironment.getApplication());
        graph = new CoreGraph();
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("http", gateway.scheme());
        configuration.put("upload_server", gateway.host());
        configuration.put("hashed_device_id", "device-hash");
        graph.vpnSettings.setSettings(new VPNSettings(new AndroidDeviceConfiguration(configuration), graph.settings));
        CommonUtils commonUtils = new CommonUtils(graph.context);
        ajax = new AjaxHttpClient(graph.context, graph.pinnedClient, graph.db.getRetryMsgDao(), graph.utils,
                graph.retrySendMsgManager, null, graph.serverStatus, graph.settings, graph.plainClient,
                new ConnectivityUpdateManager(graph.utils, graph.app.wifiManager(), graph.settings, commonUtils,
                        new VpnJobDispatcher(graph.vpnSettings, graph.utils, commonUtils, graph.jobs)));
        ajax.setSleepBetweenRetries(0);
        retryHandlers = RetrySendMsgHandlerFactory_Factory.create(() -> new GeneralRetrySendMsgHandler(ajax),
                () -> null, () -> null, () -> null, () -> null, () -> null, () -> null, () -> null, () -> null,
                () -> null, () -> null, () -> null, FeatureFlagsImpl::new).get();
        add(new RetryMsgQueueJobHandler(graph.utils, graph.db.getRetryMsgDao(), retryHandlers, graph.serverStatus,
                graph.retrySendMsgManager, status));
        add(new DeviceMsgQueueJobHandler(graph.db.getRetryMsgDao(), retryHandlers));
        add(new StatusUpdatesJobHandler(ajax));
        Injector.setComponent(new ComponentInjector() {
            @Override
            public void inject(Context context, BaseWorker worker) {
                BaseWorker_MembersInjector.injectMJobHandlerFactory(worker, handlers::get);
            }

            @Override
            public void inject(Context context, BaseService service) {
            }

            @Override
            public void inject(Context context, ApkUpdateReceiver receiver) {
            }

            @Override
            public void inject(Context context, ConnectivityChangeReceiver receiver) {
            }

            @Override
            public void inject(Context context, NotificationBlockListener listener) {
            }
        });
    }

    /** Runs what the started jobs left on the main thread (WorkManager's hand-offs). */
    public static void settle() {
        ShadowLooper.idleMainLooper();
    }

    public void add(IJobHandler handler) {
        handlers.put(handler.getJobHandlerType(), handler);
    }
}
