package com.velrino.zonealarm.mobilesecurity.callbacks;

/**
 * Single hook asking the implementer to refresh itself.
 */
public interface FragmentCallback
{
    void onRefresh();
}
