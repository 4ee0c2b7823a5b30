/*
 * Single hook that is called when the network connection is lost.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

public interface ConfigManager {
    void onNetworkDisconnected();
}
