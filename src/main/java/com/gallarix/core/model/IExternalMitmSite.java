package com.gallarix.core.model;

/** An outside site that the MITM checks probe (from the device configuration). */
public interface IExternalMitmSite {
}
