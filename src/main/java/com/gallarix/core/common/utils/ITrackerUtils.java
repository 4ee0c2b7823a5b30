package com.gallarix.core.common.utils;

/** Crash and timing tracker. */
public interface ITrackerUtils {
    void reportTimeEvent(String name, long startNanos);

    void logException(Throwable e);
}
