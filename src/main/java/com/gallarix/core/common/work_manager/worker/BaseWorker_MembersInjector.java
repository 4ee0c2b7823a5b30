package com.gallarix.core.common.work_manager.worker;

import com.gallarix.core.common.jobs.IJobHandlerFactory;

/**
 * Sets BaseWorker's package-private field for the component.
 */
public final class BaseWorker_MembersInjector {
  public static void injectMJobHandlerFactory(BaseWorker instance, IJobHandlerFactory jobHandlerFactory) {
    instance.mJobHandlerFactory = jobHandlerFactory;
  }
}
