package com.gallarix.core.common.service_manager;

import com.gallarix.core.common.jobs.IJobHandlerFactory;
import com.gallarix.core.common.work_manager.manager.WorkManagerWrapper;

/**
 * Sets BaseService's package-private fields for the component.
 */
public final class BaseService_MembersInjector {
  public static void injectJobHandlerFactory(BaseService instance, IJobHandlerFactory jobHandlerFactory) {
    instance.jobHandlerFactory = jobHandlerFactory;
  }

  public static void injectWorkManagerWrapper(BaseService instance, WorkManagerWrapper workManagerWrapper) {
    instance.workManagerWrapper = workManagerWrapper;
  }
}
