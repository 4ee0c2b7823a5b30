package com.gallarix.core.common.token;

/** Whether the gateway is (partly) down, and until when. */
public final class DownWindow {
    private final long retryTimestamp;
    private final long now;

    public DownWindow(long retryTimestamp, long now) {
        this.retryTimestamp = retryTimestamp;
        this.now = now;
    }

    /** True while the down window has not run out. */
    public boolean isDown() {
        return retryTimestamp > now;
    }

    /** End of the down window (epoch ms); 0 when the server was never marked down. */
    public long getRetryTimestamp() {
        return retryTimestamp;
    }

    /** What is left of the down window, in ms (0 when it ran out). */
    public long getDelayMillis() {
        return Math.max(0, retryTimestamp - now);
    }
}
