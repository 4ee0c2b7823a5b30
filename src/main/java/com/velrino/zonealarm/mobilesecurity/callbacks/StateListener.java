/*
 * Single hook that receives the new boolean state on each change.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

public interface StateListener {
    public void onStateChanged(boolean state);
}
