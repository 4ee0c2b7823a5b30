package com.gallarix.sdk.apimethods;

import com.gallarix.core.server.apis.VersionedObject;

/**
 * The gateway's "policy" call: its input carries nothing; the reply is the Policy.
 */
public final class PolicyApi {
    private PolicyApi() {
    }

    public static final class Input implements VersionedObject {
    }
}
