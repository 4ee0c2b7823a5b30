/*
 * Turns VpnStateListener callbacks into broadcasts sent through the given Context, one fixed
 * action string per callback. Start, setup and status results travel in
 * Intent.EXTRA_RETURN_RESULT: a boolean for start, and the toString() text of the SetupResult or
 * ConnectionState for the others. Disconnect and trust-failure broadcasts carry no extras, and
 * onRevoked sends nothing.
 */
package com.velrino.vpnsdk.core;

import android.content.Context;
import android.content.Intent;

import com.velrino.urlrsdk.model.ConnectionState;
import com.velrino.vpnsdk.interfaces.VpnStateListener;
import com.velrino.vpnsdk.model.SetupResult;

/**
 * This class broadcasts each state callback as an intent to all
 * registered broadcast receivers.
 */

public class EventBroadcaster implements VpnStateListener {

    private final Context context;

    public EventBroadcaster(Context context) {
        this.context = context;

    }

    @Override
    public void onStartResult(boolean success) {
        Intent intent = new Intent("com.velrino.urlrsdk.ACTION_MITMM_START_RESULT");
        // Receivers must read this extra as a boolean, unlike the setup and status extras, which
        // are strings.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, success);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDisconnected() {
        context.sendBroadcast(new Intent("com.velrino.urlrsdk.ACTION_DISCONNECTED"));
    }

    @Override
    public void onTrustFailed() {
        context.sendBroadcast(new Intent("com.velrino.urlrsdk.ACTION_TRUST_FAILED"));
    }

    @Override
    public void onSetupResult(SetupResult setupResult) {
        Intent intent = new Intent("com.velrino.urlrsdk.ACTION_SET_MITMM_RESULT");
        // Only the text form is sent, so receivers compare strings rather than enum values.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, setupResult.toString());
        context.sendBroadcast(intent);
    }

    @Override
    public void onStatusResult(ConnectionState connectionState) {
        Intent intent = new Intent("com.velrino.urlrsdk.ACTION_MITMM_STATUS_RESULT");
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, connectionState.toString());
        context.sendBroadcast(intent);
    }

    /**
     * Not marked as an override, and it broadcasts nothing, so revocation produces no intent.
     */
    public void onRevoked() {

    }
}
