package com.gallarix.core.common.preferences;

import java.util.HashSet;

/** Timing state of the MITM connectivity checks. */
public interface RetryState {
    long getLastTimestamp();

    long getDelay();

    boolean isExpired();

    boolean isDown();

    boolean containsKey(HashSet<String> settingsToNotify, String settings);
}
