/*
 * Wraps a URL so its connection is opened through an instance call, which CaptiveNetworkChecker
 * uses for every probe request.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.captive;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class UrlOpener {
    private URL url;

    public UrlOpener(URL url){
        this.url = url;
    }

    public URLConnection openConnection() throws IOException {
        return url.openConnection();
    }
}
