/*
 * Dagger factory with no dependencies: create hands out one shared factory, and each get() builds
 * a new ForegroundServiceUtils.
 */
package com.gallarix.core.common.utils;

import dagger.internal.Factory;

public final class ForegroundServiceUtils_Factory implements Factory<ForegroundServiceUtils> {
  private static final ForegroundServiceUtils_Factory INSTANCE =
      new ForegroundServiceUtils_Factory();

  @Override
  public ForegroundServiceUtils get() {
    return new ForegroundServiceUtils();
  }

  public static ForegroundServiceUtils_Factory create() {
    return INSTANCE;
  }
}
