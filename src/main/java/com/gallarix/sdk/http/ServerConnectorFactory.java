package com.gallarix.sdk.http;

import android.content.Context;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.http.InsecureHttpClient;
import com.gallarix.core.common.http.MtpHttpClient;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.token.ExpiringToken;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.core.status.ConnectivityUpdateManager;
import com.gallarix.dagger.a.c_2;
import com.gallarix.sdk.settings.AuthorizationAttemptStore;

/**
 * Nothing is cached here, so each get() returns a new ServerConnector.
 */
public final class ServerConnectorFactory implements c_2<ServerConnector> {
    private final a_2<Context> context;
    private final a_2<InsecureHttpClient> defaultMtpHttpClientProvider;
    private final a_2<MtpHttpClient> mtpClientProvider;
    private final a_2<RetryMsgDao> retryMsgDao;
    private final a_2<RetrySendMsgManager> retrySendMsgManager;
    private final a_2<LocalServerService> localServer;
    private final a_2<ExpiringToken> timeOutPersistenceManager;
    private final a_2<DeviceSettings> persistenceManager;
    private final a_2<ConnectivityUpdateManager> updateManager;
    private final a_2<AuthorizationAttemptStore> sdkTimeoutManager;
    private final a_2<Utils> utils;

    /**
     * Static equivalent of the constructor. Parameters follow the same order, with utils fourth to
     * match ServerConnector's constructor rather than the field order.
     */
    public static ServerConnectorFactory create(a_2<Context> context, a_2<MtpHttpClient> mtpClientProvider, a_2<RetryMsgDao> retryMsgDao, a_2<Utils> utils, a_2<RetrySendMsgManager> retrySendMsgManager, a_2<LocalServerService> localServer,
                                                a_2<ExpiringToken> timeOutPersistenceManager, a_2<DeviceSettings> persistenceManager,
                                                a_2<InsecureHttpClient> defaultMtpHttpClientProvider, a_2<ConnectivityUpdateManager> updateManager, a_2<AuthorizationAttemptStore> sdkTimeoutManager) {
        return new ServerConnectorFactory(context, mtpClientProvider, retryMsgDao, utils, retrySendMsgManager, localServer,
                timeOutPersistenceManager, persistenceManager, defaultMtpHttpClientProvider, updateManager,
                sdkTimeoutManager);
    }

    public ServerConnectorFactory(a_2<Context> context, a_2<MtpHttpClient> mtpClientProvider, a_2<RetryMsgDao> retryMsgDao,
                                  a_2<Utils> utils, a_2<RetrySendMsgManager> retrySendMsgManager, a_2<LocalServerService> localServer,
                                  a_2<ExpiringToken> timeOutPersistenceManager, a_2<DeviceSettings> persistenceManager,
                                  a_2<InsecureHttpClient> defaultMtpHttpClientProvider, a_2<ConnectivityUpdateManager> updateManager,
                                  a_2<AuthorizationAttemptStore> sdkTimeoutManager) {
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

    /**
     * All dependencies except the two HTTP client providers are resolved with get() here and stay
     * fixed for the connector's life. mtpClientProvider and defaultMtpHttpClientProvider are
     * passed on as providers, not resolved.
     */
    public ServerConnector createServerConnector() {
        return new ServerConnector(this.context.get(), this.mtpClientProvider,
                this.retryMsgDao.get(), this.utils.get(), this.retrySendMsgManager.get(),
                this.localServer.get(), this.timeOutPersistenceManager.get(), this.persistenceManager.get(),
                this.defaultMtpHttpClientProvider, this.updateManager.get(), this.sdkTimeoutManager.get());
    }

    /**
     * Same as createServerConnector, so every call builds a fresh connector.
     */
    @Override // com.gallarix.dagger.a.c_2
    public ServerConnector get() {
        return createServerConnector();
    }
}
