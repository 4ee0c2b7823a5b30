package com.velrino.zonealarm.mobilesecurity;

import com.velrino.zonealarm.mobilesecurity.callbacks.Provider;

/**
 * A wrapper to get the instance of the {@link Provider}
 */
public class InstanceProvider {

    /**
     * The check outside the lock avoids locking once the instance exists. The check inside the
     * lock stops two threads that both saw null from creating two providers.
     */
    private static Provider instance = null;
    private static final Object lock = new Object();

    /**
     * Lazily creates the shared {@link DefaultProvider} provider.
     *
     * @return an instance of the {@link Provider}
     */
    public static Provider getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DefaultProvider();
                }
            }
        }
        return instance;
    }

}
