/*
 * Defines the shared client-side call pipeline for API methods. invoke serializes the input to
 * JSON, passes it to the subclass's requestFromServer for transport, and decodes the reply through
 * parseResponse into the output class given at construction. Subclasses supply the transport and
 * may override the decoding.
 */
package com.gallarix.sdk.apimethods;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.server.apis.VersionedObject;
import com.gallarix.sdk.serialization.SdkGsonBuilder;

import java.lang.reflect.Type;

public abstract class BaseApiMethod<IN extends VersionedObject, OUT extends VersionedObject> {
    private final Class<OUT> outputClass;
    protected SdkGsonBuilder clientContext;

    public BaseApiMethod(Class<OUT> outputClass, SdkGsonBuilder clientContext) {
        this.outputClass = outputClass;
        this.clientContext = clientContext;
    }

    /**
     * input must be non-null, because its runtime class is read to choose the serialization type.
     */
    public OUT invoke(IN input, String serverVersion) {
        OUT output;
        LogFacade.logVerbose("Entered clientSideInvoke with input: [ ", input, " ] server version: [ ", serverVersion, " ] ");

        Type inputType = input.getClass();
        String jsonInput = clientContext.toJsonWithType(input, inputType);
        String jsonOutput = requestFromServer(jsonInput);
        output = parseResponse(jsonOutput);
        return output;
    }

    protected OUT parseResponse(String jsonOutput) {
        return clientContext.fromJson(jsonOutput, outputClass);
    }

    abstract public String requestFromServer(String jsonInput);
}
