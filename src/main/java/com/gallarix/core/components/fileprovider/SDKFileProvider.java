package com.gallarix.core.components.fileprovider;

import android.support.v4.content.FileProvider;

/**
 * Shares the SDK's log archives with other apps as content URIs. Its authority,
 * "&lt;package&gt;.fileprovider", is the app's file provider (see the manifest), whose paths cover the
 * files directory where the SDK keeps its logs; getUriForFile reads them from there.
 */
public class SDKFileProvider extends FileProvider {
}
