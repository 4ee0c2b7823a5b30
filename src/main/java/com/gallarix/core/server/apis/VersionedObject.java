package com.gallarix.core.server.apis;

/**
 * The input or output of a versioned server API call (sent and read as JSON).
 */
public interface VersionedObject {
}
