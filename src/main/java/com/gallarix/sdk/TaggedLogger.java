/*
 * Implements TokenVerifier with a verifyToken that ignores its tag and token and returns at once.
 * The constructor keeps the four dependencies it is given in final fields. Companion is a nested
 * class with a private constructor and one shared static instance.
 */
package com.gallarix.sdk;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.verification.TokenVerifier;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaggedLogger implements TokenVerifier {

  private final DeviceSettings persistenceManager;

  private final IJobEnqueue jobEnqueue;

  private final VPNSettingsProvider vpnSettingsProvider;

  private final Utils utils;

  @Override
  public void verifyToken(@NotNull final String tag, @Nullable String token) {
    // Intentionally empty.
  }

  public TaggedLogger(
      @NotNull DeviceSettings mPersistenceManager,
      @NotNull IJobEnqueue mJobEnqueue,
      @NotNull VPNSettingsProvider mVPNSettingsProvider,
      @NotNull Utils mUtils) {
    this.persistenceManager = mPersistenceManager;
    this.jobEnqueue = mJobEnqueue;
    this.vpnSettingsProvider = mVPNSettingsProvider;
    this.utils = mUtils;
  }

  /**
   * Created once when the class loads, since the nested class's constructor is private.
   */
  public static final TaggedLogger.Companion Companion = new TaggedLogger.Companion();

  public static final class Companion {
    private Companion() {}
  }
}
