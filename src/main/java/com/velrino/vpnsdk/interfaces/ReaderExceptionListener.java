/*
 * Receives a reader exception as a numeric code and a message.
 */
package com.velrino.vpnsdk.interfaces;

public interface ReaderExceptionListener {
    void onReaderException(int code, String message);
}
