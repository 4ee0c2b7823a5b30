/*
 * Reports VPN lifecycle events: failed trust, start and setup results, disconnection and each new
 * ConnectionState.
 */
package com.velrino.vpnsdk.interfaces;

import com.velrino.vpnsdk.model.SetupResult;
import com.velrino.urlrsdk.model.ConnectionState;

public interface VpnStateListener {

    void onTrustFailed();

    void onStartResult(boolean success);

    void onDisconnected();

    void onSetupResult(SetupResult result);

    void onStatusResult(ConnectionState newState);
}
