package com.gallarix.core.injection;

/**
 * A module of the SDK's component that holds no bindings of its own; Utils comes from
 * Utils_Factory.
 */
public final class ApiModule {
}
