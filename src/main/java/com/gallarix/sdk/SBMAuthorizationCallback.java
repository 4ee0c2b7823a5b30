package com.gallarix.sdk;

/**
 * Receives the outcome of {@link SBMClient#initialize()}: whether the SDK is ready, and the result
 * (type 0 on success, 1 on failure, with a message).
 */
public interface SBMAuthorizationCallback {
    void onAuthorizationCompleted(boolean ready, SBMEventResult result);
}
