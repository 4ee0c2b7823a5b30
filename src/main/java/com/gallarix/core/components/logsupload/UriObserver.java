package com.gallarix.core.components.logsupload;

import android.net.Uri;

/**
 * Receives each changed Uri. UriObserverManager forwards it to its listeners.
 */
public interface UriObserver {
    void onUriChanged(Uri uri);
}
