/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android, Fabric's own repository, not on Maven Central):
 * a plain base type for the kits handed to Fabric.with. Reports nowhere.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
