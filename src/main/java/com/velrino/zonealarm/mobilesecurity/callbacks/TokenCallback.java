/*
 * Delivers either a token string or an int error code.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

public interface TokenCallback
{
    void onToken(String token);
    void onError(int errorCode);
}
