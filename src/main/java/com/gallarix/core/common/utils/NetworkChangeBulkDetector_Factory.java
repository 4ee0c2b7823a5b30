/*
 * Dagger factory that builds a new NetworkChangeBulkDetector on each get call and resolves the
 * job-enqueue dependency at that moment. Each instance has its own count and handler, so
 * debouncing only spans events posted to the same instance.
 */
package com.gallarix.core.common.utils;

import com.gallarix.core.common.jobs.IJobEnqueue;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class NetworkChangeBulkDetector_Factory implements Factory<NetworkChangeBulkDetector> {
  private final Provider<IJobEnqueue> jobEnqueueProvider;

  public NetworkChangeBulkDetector_Factory(Provider<IJobEnqueue> jobEnqueueProvider) {
    this.jobEnqueueProvider = jobEnqueueProvider;
  }

  @Override
  public NetworkChangeBulkDetector get() {
    return new NetworkChangeBulkDetector(jobEnqueueProvider.get());
  }

  public static NetworkChangeBulkDetector_Factory create(Provider<IJobEnqueue> jobEnqueueProvider) {
      return new NetworkChangeBulkDetector_Factory(jobEnqueueProvider);
  }
}
