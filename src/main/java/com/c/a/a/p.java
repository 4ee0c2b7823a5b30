package com.c.a.a;

import android.content.Context;

import d.a.a.a.i.b.k;
import d.a.a.a.n.e_2;

public class p extends a_2 {
    public p() {
        super(false, 80, 443);
    }

    // Runs the request on the calling thread instead of submitting it
    @Override
    protected l b(k uriRequest, e_2 httpContext, d.a.a.a.b.c.j_2 entityEnclosingRequest, String contentType, n responseHandler, Context context) {
        if (contentType != null) {
            entityEnclosingRequest.a("Content-Type", contentType);
        }

        responseHandler.a(true);
        // Builds the request and runs it on this thread, so the method returns only after it
        // finishes.
        Runnable request = this.a(uriRequest, httpContext, entityEnclosingRequest, contentType, responseHandler, context);
        request.run();
        // Nothing was submitted, so the handle is built from null.
        return new l(null);
    }
}
