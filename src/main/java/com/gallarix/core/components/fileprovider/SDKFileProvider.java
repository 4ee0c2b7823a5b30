package com.gallarix.core.components.fileprovider;

import android.support.v4.content.FileProvider;

/**
 * Shares the SDK's log archives with other apps as content URIs (authority
 * "&lt;package&gt;.fileprovider", paths in res/xml/sdk_file_paths.xml).
 */
public class SDKFileProvider extends FileProvider {
}
