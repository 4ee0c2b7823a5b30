/*
 * Single setup hook that receives an Android Context to initialize with.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

import android.content.Context;

public interface ContextInitializer {
    void setup(Context context);
}
