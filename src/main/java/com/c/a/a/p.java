/*
 * Makes the async HTTP client run each request to completion on the caller's thread and return
 * only afterwards.
 */
package com.c.a.a;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class p extends AsyncHttpClient {
    public p() {
        // Passes ports 80 and 443 for http and https.
        super(false, 80, 443);
    }

    // Runs the request on the calling thread instead of submitting it
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient uriRequest, HttpContext httpContext, HttpUriRequest entityEnclosingRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        if (contentType != null) {
            entityEnclosingRequest.addHeader("Content-Type", contentType);
        }

        // Callbacks fire directly on this thread instead of being posted elsewhere.
        responseHandler.setUseSynchronousMode(true);
        Runnable request = newAsyncHttpRequest(uriRequest, httpContext, entityEnclosingRequest, contentType, responseHandler, context);
        // Blocks until the response handler has finished.
        request.run();
        // The request is already done here, so the handle wraps no request object.
        return new RequestHandle(null);
    }
}
