package com.velrino.zonealarm.mobilesecurity.callbacks;

/**
 * What a category screen asks of the screen that hosts it: close it, or show the threats again
 * after they changed.
 */
public interface FragmentCallback
{
    void closeCategoryScreen();
    void onThreatsChanged();
}
