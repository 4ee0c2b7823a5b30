/*
 * Converts response bodies to text and passes them to string-based success and failure callbacks,
 * which subclasses must implement. The charset is set at construction, UTF-8 by default, and read
 * back by both byte-array callbacks before decoding.
 */
package com.c.a.a;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public abstract class q extends AsyncHttpResponseHandler {
    public q() {
        this("UTF-8");
    }

    public q(String encoding) {
        setCharset(encoding);
    }

    public static String getResponseString(byte[] stringBytes, String charset) {
        try {
            String responseString = stringBytes == null ? null : new String(stringBytes, charset);
            // Strip a leading byte order mark
            if(responseString != null && responseString.startsWith("\uFEFF")) {
                // Only one leading mark character is removed.
                responseString = responseString.substring(1);
            }
            return responseString;

        } catch (UnsupportedEncodingException e) {
            AsyncHttpClient.log.e("TextHttpRH", "Encoding response into string failed", e);
            return null;
        }
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable error);

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBytes) {
        // The byte-array overrides bridge to the abstract String overloads, so subclasses never
        // handle raw bytes.
        onSuccess(statusCode, headers, getResponseString(responseBytes, getCharset()));
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBytes, final Throwable error) {
        onFailure(statusCode, headers, getResponseString(responseBytes, getCharset()), error);
    }
}
