package com.gallarix.core.components.jobs.handlers.rootdetection;

import com.gallarix.core.components.jobs.rootdetection.RootDetectionJobHandler;
import com.gallarix.core.retry_msg.RetrySendMsgManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new RootDetectionJobHandler.
 */
public final class RootDetectionJobHandlerFactory implements Factory<RootDetectionJobHandler> {
    private final Provider<RetrySendMsgManager> retrySendMsgManagerProvider;

    public RootDetectionJobHandlerFactory(Provider<RetrySendMsgManager> retrySendMsgManagerProvider) {
        this.retrySendMsgManagerProvider = retrySendMsgManagerProvider;
    }

    @Override
    public RootDetectionJobHandler get() {
        return new RootDetectionJobHandler(retrySendMsgManagerProvider.get());
    }

    public static RootDetectionJobHandlerFactory create(Provider<RetrySendMsgManager> retrySendMsgManagerProvider) {
        return new RootDetectionJobHandlerFactory(retrySendMsgManagerProvider);
    }
}
