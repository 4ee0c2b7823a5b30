package com.gallarix.core.server.apis;

import com.google.gson.Gson;

/**
 * A server API call that takes and returns JSON; the output is read as the given class.
 */
public abstract class VersionedClientApi<I extends VersionedObject, O extends VersionedObject> {

    protected final Gson gson = new Gson();
    protected final Class<O> outputClass;

    protected VersionedClientApi(Class<O> outputClass) {
        this.outputClass = outputClass;
    }

    /** Sends the JSON payload and returns the server's JSON answer. */
    public abstract String invoke(String jsonPayload);
}
