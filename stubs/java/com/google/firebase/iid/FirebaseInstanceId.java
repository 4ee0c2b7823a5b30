/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid). Maven Central serves it only in
 * androidx-era versions (19+), whose tree (androidx fragment, coordinatorlayout, ...) clashes with the
 * support 28 resources, and whose token comes from Google Play services through Google's servers.
 * Here, as on a device without Google Play services, the token request fails.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("MISSING_INSTANCEID_SERVICE"));
    }
}
