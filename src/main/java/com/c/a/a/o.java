/*
 * Decides whether a failed HTTP request is tried again, acting as the retry hook the HTTP client
 * calls after an IOException. Two static sets of exception classes and an attempt cap from the
 * constructor decide the outcome. An approved retry sleeps the configured delay on the calling
 * thread first.
 */
package com.c.a.a;

import android.os.SystemClock;

import cz.msebera.android.httpclient.NoHttpResponseException;
import cz.msebera.android.httpclient.client.HttpRequestRetryHandler;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

class o implements HttpRequestRetryHandler {
    // Exceptions that are always retried
    private static final HashSet<Class<?>> a = new HashSet();
    // Exceptions that are not retried unless they are also in the first set
    private static final HashSet<Class<?>> b = new HashSet();
    /**
     * Highest execution count that may still be retried, compared with executionCount in
     * retryRequest.
     */
    private final int c;
    /**
     * Milliseconds slept before each approved retry.
     */
    private final int d;

    static {
        a.add(NoHttpResponseException.class);
        a.add(UnknownHostException.class);
        a.add(SocketException.class);
        b.add(InterruptedIOException.class);
        b.add(SSLException.class);
    }

    public o(int maxRetries, int retryDelayMillis) {
        this.c = maxRetries;
        this.d = retryDelayMillis;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        Boolean requestSent = (Boolean)context.getAttribute("http.request_sent");
        boolean sent = requestSent != null && requestSent.booleanValue();
        boolean retry = true;
        // By precedence this reads count > c OR (not in a AND in b). With c = 5, an executionCount
        // of 6 stops retrying whatever the exception. A plain IOException matches neither set, so
        // it is retried.
        if (executionCount > this.c || !a(a, exception) && a(b, exception)) {
            retry = false;
        }

        if (retry) {
            // If the context holds no request, the method returns false at once, with no sleep and
            // no stack trace.
            HttpUriRequest currentReq = (HttpUriRequest)context.getAttribute("http.request");
            if (currentReq == null) {
                return false;
            }
        }

        if (retry) {
            SystemClock.sleep((long)this.d);
        } else {
            exception.printStackTrace();
        }

        return retry;
    }

    /**
     * Walks the set and returns true once error is an instance of a listed class, so subclasses
     * match too; an empty set gives false.
     */
    protected boolean a(HashSet<Class<?>> list, Throwable error) {
        Iterator iterator = list.iterator();

        Class cls;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            cls = (Class)iterator.next();
        } while(!cls.isInstance(error));

        return true;
    }
}
