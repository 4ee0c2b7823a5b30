/*
 * Dagger factory that builds a new PolicyDownloadJobHandler on every get, taking the scheduler
 * from the provider at that moment. Whether handlers share one scheduler depends on the provider's
 * own scoping. create is a static shortcut for the constructor.
 */
package com.gallarix.core.components.jobs.download;

import com.gallarix.core.policy.PolicyDownloadScheduler;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PolicyDownloadJobHandlerFactory implements Factory<PolicyDownloadJobHandler> {
  private final Provider<PolicyDownloadScheduler> policyManagerProvider;

  public PolicyDownloadJobHandlerFactory(Provider<PolicyDownloadScheduler> policyManagerProvider) {
    this.policyManagerProvider = policyManagerProvider;
  }

  @Override
  public PolicyDownloadJobHandler get() {
    return newInstance();
  }

  public PolicyDownloadJobHandler newInstance() {
    return new PolicyDownloadJobHandler(policyManagerProvider.get());
  }

  public static PolicyDownloadJobHandlerFactory create(
      Provider<PolicyDownloadScheduler> policyManagerProvider) {
    return new PolicyDownloadJobHandlerFactory(policyManagerProvider);
  }
}
