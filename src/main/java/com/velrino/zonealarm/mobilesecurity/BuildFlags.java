/*
 * Exposes one build switch, enabled, which always parses to true.
 */
package com.velrino.zonealarm.mobilesecurity;

public final class BuildFlags {
    public static final boolean enabled  = Boolean.parseBoolean("true");
}
