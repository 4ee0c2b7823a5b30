package com.gallarix.core.model;

/** Gson form of an entry of the configuration's "external_sites" list. */
public class ExternalMitmSite implements IExternalMitmSite {
}
