/*
 * Unchecked exception, optionally wrapping a cause, that callers need not declare.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.error;

public class LacoonException extends  RuntimeException{
    public LacoonException() {
    }

    public LacoonException(Throwable cause) {
        super(cause);
    }
}
