/*
 * Notified either of a revoke or of an error, each with no arguments.
 */
package com.velrino.vpnsdk.interfaces;

public interface RevokeListener {

    void onRevoke();

    void onError();
}
