/*
 * Stand-in for Fabric (io.fabric.sdk.android, Fabric's own repository, not on Maven Central): keeps the
 * kits it is started with so that a kit's getInstance answers as after the real Fabric.with. Reports nowhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static final List<Kit> kits = new ArrayList<>();

    public static synchronized void with(Context context, Kit... started) {
        for (Kit kit : started) {
            kits.add(kit);
        }
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
