package com.gallarix.core.components.logsupload;

import android.net.Uri;

import java.util.HashSet;

public final class UriObserverManager implements UriObserver {

    private final HashSet<UriChangeListener> listeners = new HashSet<>();

    @Override
    public void onUriChanged(Uri uri) {
        // Callbacks run while the set's lock is held, so other code that changes the set must lock
        // on it too.
        synchronized (listeners) {
            for (UriChangeListener listener : listeners) {
                listener.onUriChanged(uri);
            }
        }
    }
}
