/*
 * Takes a raw socket file descriptor and reports success as a boolean.
 */
package com.velrino.vpnsdk.interfaces;

public interface SocketProtector {
    boolean protect(int fd);
}
