/*
 * A route given as an address string and a prefix length of at most 32.
 */
package com.velrino.vpnsdk.model;

public class RouteDestination {

    private final String address;
    private final int prefix;

    public RouteDestination(String address, int prefix) {
        // Only the prefix is checked, against 0 to 32; for example, 33 or -1 throws, while the
        // address string is stored as given.
        if (prefix < 0 || prefix > 32) {
            throw new IllegalArgumentException("prefix must be between 0 and 32");
        }
        this.address = address;
        this.prefix = prefix;
    }

    public int getPrefix() {
        return prefix;
    }

    public String getAddress() {
        return address;
    }

}
