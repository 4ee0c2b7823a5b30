package com.gallarix.core.common.messaging.handlers;

import android.content.Context;

import com.gallarix.core.common.logging.upload.LogUploadManager;
import com.gallarix.core.common.utils.Utils;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new LogUploadHandler (push type LOG_UPLOAD).
 */
public final class LoggingHandlerFactory implements Factory<LogUploadHandler> {
    private final HandlerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<LogUploadManager> logUploadManagerProvider;

    public LoggingHandlerFactory(HandlerModule module,
                                 Provider<Context> contextProvider,
                                 Provider<Utils> utilsProvider,
                                 Provider<LogUploadManager> logUploadManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.utilsProvider = utilsProvider;
        this.logUploadManagerProvider = logUploadManagerProvider;
    }

    @Override
    public LogUploadHandler get() {
        return new LogUploadHandler(logUploadManagerProvider.get());
    }

    public static LoggingHandlerFactory create(HandlerModule module,
                                               Provider<Context> contextProvider,
                                               Provider<Utils> utilsProvider,
                                               Provider<LogUploadManager> logUploadManagerProvider) {
        return new LoggingHandlerFactory(module, contextProvider, utilsProvider, logUploadManagerProvider);
    }
}
