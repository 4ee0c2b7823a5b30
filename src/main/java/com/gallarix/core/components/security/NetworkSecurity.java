package com.gallarix.core.components.security;

/**
 * The network security the component hands the network-security retry handler; it holds no state
 * that the handler reads.
 */
public class NetworkSecurity {
}
