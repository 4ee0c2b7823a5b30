/*
 * Dagger factory that builds a ServerConnector from eleven injected providers. The constructor and
 * the static create method only store the providers. Each get() call goes through
 * createServerConnector, which resolves nine providers on the spot and passes the two HTTP client
 * providers through unresolved, so the connector decides when to obtain those clients. Every call
 * constructs a new connector.
 */
package com.gallarix.sdk.http;

import android.content.Context;

import javax.inject.Provider;
import com.gallarix.core.common.http.InsecureHttpClient;
import com.gallarix.core.common.http.MtpHttpClient;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.token.ServerDownState;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.core.status.ConnectivityUpdateManager;
import dagger.internal.Factory;
import com.gallarix.sdk.settings.AuthorizationAttemptStore;

public final class ServerConnectorFactory implements Factory<ServerConnector> {
    /**
     * Providers rather than values are kept, so each get() resolves them again, and any scoping of
     * the dependencies is left to the providers themselves.
     */
    private final Provider<Context> context;
    private final Provider<InsecureHttpClient> defaultMtpHttpClientProvider;
    private final Provider<MtpHttpClient> mtpClientProvider;
    private final Provider<RetryMsgDao> retryMsgDao;
    private final Provider<RetrySendMsgManager> retrySendMsgManager;
    private final Provider<LocalServerService> localServer;
    private final Provider<ServerDownState> timeOutPersistenceManager;
    private final Provider<DeviceSettings> persistenceManager;
    private final Provider<ConnectivityUpdateManager> updateManager;
    private final Provider<AuthorizationAttemptStore> sdkTimeoutManager;
    private final Provider<Utils> utils;

    /**
     * Static equivalent of the public constructor; its argument order matches that constructor and
     * the ServerConnector constructor.
     */
    public static ServerConnectorFactory create(Provider<Context> context, Provider<MtpHttpClient> mtpClientProvider, Provider<RetryMsgDao> retryMsgDao, Provider<Utils> utils, Provider<RetrySendMsgManager> retrySendMsgManager, Provider<LocalServerService> localServer,
                                                Provider<ServerDownState> timeOutPersistenceManager, Provider<DeviceSettings> persistenceManager,
                                                Provider<InsecureHttpClient> defaultMtpHttpClientProvider, Provider<ConnectivityUpdateManager> updateManager, Provider<AuthorizationAttemptStore> sdkTimeoutManager) {
        return new ServerConnectorFactory(context, mtpClientProvider, retryMsgDao, utils, retrySendMsgManager, localServer,
                timeOutPersistenceManager, persistenceManager, defaultMtpHttpClientProvider, updateManager,
                sdkTimeoutManager);
    }

    public ServerConnectorFactory(Provider<Context> context, Provider<MtpHttpClient> mtpClientProvider, Provider<RetryMsgDao> retryMsgDao,
                                  Provider<Utils> utils, Provider<RetrySendMsgManager> retrySendMsgManager, Provider<LocalServerService> localServer,
                                  Provider<ServerDownState> timeOutPersistenceManager, Provider<DeviceSettings> persistenceManager,
                                  Provider<InsecureHttpClient> defaultMtpHttpClientProvider, Provider<ConnectivityUpdateManager> updateManager,
                                  Provider<AuthorizationAttemptStore> sdkTimeoutManager) {
        // Plain assignments only: no provider is invoked here, so building the factory creates
        // none of the dependencies.
        this.context = context;
        this.mtpClientProvider = mtpClientProvider;
        this.retryMsgDao = retryMsgDao;
        this.utils = utils;
        this.retrySendMsgManager = retrySendMsgManager;
        this.localServer = localServer;
        this.timeOutPersistenceManager = timeOutPersistenceManager;
        this.persistenceManager = persistenceManager;
        this.defaultMtpHttpClientProvider = defaultMtpHttpClientProvider;
        this.updateManager = updateManager;
        this.sdkTimeoutManager = sdkTimeoutManager;
    }

    public ServerConnector createServerConnector() {
        // Arguments follow the ServerConnector constructor order. The MtpHttpClient and
        // InsecureHttpClient providers are handed over as Provider objects because the connector's
        // constructor takes them that way rather than as resolved clients.
        return new ServerConnector(this.context.get(), this.mtpClientProvider,
                this.retryMsgDao.get(), this.utils.get(), this.retrySendMsgManager.get(),
                this.localServer.get(), this.timeOutPersistenceManager.get(), this.persistenceManager.get(),
                this.defaultMtpHttpClientProvider, this.updateManager.get(), this.sdkTimeoutManager.get());
    }

    @Override // dagger.internal.Factory
    public ServerConnector get() {
        // Delegates so the Factory interface and direct callers share one construction path; every
        // call yields a separate instance.
        return createServerConnector();
    }
}
