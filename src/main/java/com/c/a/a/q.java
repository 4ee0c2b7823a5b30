package com.c.a.a;

import d.a.a.a.e_2;

import java.io.UnsupportedEncodingException;

public abstract class q extends c_2 {
    public q() {
        // Falls back to UTF-8 when no encoding is given.
        this("UTF-8");
    }

    public q(String encoding) {
        this.a(encoding);
    }

    /**
     * Null bytes give null, and so does an unknown charset after it is logged. A single leading
     * U+FEFF is dropped.
     */
    public static String a(byte[] stringBytes, String charset) {
        try {
            String responseString = stringBytes == null ? null : new String(stringBytes, charset);
            // Strip a leading byte order mark
            if(responseString != null && responseString.startsWith("\uFEFF")) {
                responseString = responseString.substring(1);
            }
            return responseString;

        } catch (UnsupportedEncodingException e) {
            com.c.a.a.a_2.a.b("TextHttpRH", "Encoding response into string failed", e);
            return null;
        }
    }

    public abstract void a(int statusCode, e_2[] headers, String responseString);

    public abstract void a(int statusCode, e_2[] headers, String responseString, Throwable error);

    @Override
    public void a(final int statusCode, final e_2[] headers, final byte[] responseBytes) {
        // Decodes with this handler's charset before passing the text on.
        this.a(statusCode, headers, a(responseBytes, this.c()));
    }

    @Override
    public void a(final int statusCode, final e_2[] headers, final byte[] responseBytes, final Throwable error) {
        this.a(statusCode, headers, a(responseBytes, this.c()), error);
    }
}
