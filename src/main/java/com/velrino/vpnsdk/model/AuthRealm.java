/*
 * Holds one authentication realm: its id, name, secondary realm hash, a show flag and an ordered
 * array of AuthSchemeInfo factors. The constructor is package-private, so only code in this
 * package creates instances.
 */
package com.velrino.vpnsdk.model;

public class AuthRealm {

    private final String id;
    private final String name;
    private final String secondaryRealmHash;
    private final boolean showRealm;
    /**
     * getFactors returns this array itself, while getFactorAt reads one entry with a bounds check.
     */
    private final AuthSchemeInfo[] factors;

    AuthRealm(String id,
              String name,
              String secondaryRealmHash,
              boolean showRealm,
              AuthSchemeInfo[] factors) {
        this.id = id;
        this.name = name;
        this.secondaryRealmHash = secondaryRealmHash;
        this.showRealm = showRealm;
        this.factors = factors;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSecondaryRealmHash() {
        return secondaryRealmHash;
    }

    public boolean isShowRealm() {
        return showRealm;
    }

    public AuthSchemeInfo[] getFactors() {
        return factors;
    }

    public AuthSchemeInfo getFactorAt(int i) {
        // Rejects indexes outside 0 to length-1; for example, with 3 factors, i=3 throws
        // IllegalArgumentException with message "out of bound 3".
        if (i < 0 || i >= factors.length) {
            throw new IllegalArgumentException(String.format("out of bound %d", i));
        }

        return factors[i];
    }

}
