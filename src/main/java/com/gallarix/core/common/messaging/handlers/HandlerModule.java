package com.gallarix.core.common.messaging.handlers;

/**
 * The module of the push message handlers. It holds no bindings of its own: each handler factory
 * builds its handler from the one object the handler needs.
 */
public final class HandlerModule {
}
