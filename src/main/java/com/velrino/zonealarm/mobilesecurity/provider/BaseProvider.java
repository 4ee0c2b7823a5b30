package com.velrino.zonealarm.mobilesecurity.provider;

import android.app.Activity;
import android.content.Context;

import com.velrino.zonealarm.mobilesecurity.callbacks.Provider;
import com.velrino.zonealarm.mobilesecurity.tracking.NoOpTrackerFactory;

import java.util.Map;

/**
 * The provider of a build without vendor hooks: the no-op tracker, no own push handling, no promotions.
 */
public class BaseProvider extends NoOpTrackerFactory implements Provider {
    @Override
    public void track(String name, Context context) {
        logEvent(name, context);
    }

    @Override
    public boolean handleData(Map<String, String> data) {
        return shouldSend(data);
    }

    @Override
    public void showPromo(Activity activity) {
        trackActivity(activity);
    }
}
