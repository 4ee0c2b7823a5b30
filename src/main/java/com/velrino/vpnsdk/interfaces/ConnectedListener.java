/*
 * Receives a TunnelConfiguration, whose status may be SUCCESS or FAILURE, and returns a boolean.
 */
package com.velrino.vpnsdk.interfaces;

import com.velrino.vpnsdk.model.TunnelConfiguration;

public interface ConnectedListener {

    boolean onConnected(TunnelConfiguration tunnelConfiguration);
}
