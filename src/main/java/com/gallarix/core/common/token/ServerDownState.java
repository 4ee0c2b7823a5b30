package com.gallarix.core.common.token;

/**
 * The gateway's down state. The server is marked down (502, no answer) or partly down (510) for a window
 * that doubles on each mark in a row, and is up again once a call succeeds (markServerUp).
 */
public interface ServerDownState {
    /** Marks the server partly down and returns the end of that window. */
    long markServerPartlyDown();

    /** When the server was last marked down (epoch ms, 0 if never). */
    long getLastMarkedDownAt();

    /** The server answered: clears both down states. */
    void markServerUp();

    void markServerDown();

    DownWindow getDownWindow();

    DownWindow getPartlyDownWindow();
}
