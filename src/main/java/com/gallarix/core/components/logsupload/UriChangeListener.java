package com.gallarix.core.components.logsupload;

import android.net.Uri;

/**
 * Callback that UriObserverManager invokes for every changed Uri it receives.
 */
public interface UriChangeListener {
    void onUriChanged(Uri uri);
}
