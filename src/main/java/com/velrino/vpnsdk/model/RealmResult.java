/*
 * Bundles a success flag, a realms hash and a list of AuthRealm entries. getRealms returns the
 * stored list itself, not a copy.
 */
package com.velrino.vpnsdk.model;

import java.util.ArrayList;

public class RealmResult {
    private final boolean success;
    private final String realmsHash;
    private final ArrayList<AuthRealm> realms;

    public RealmResult(boolean success, String realmsHash, ArrayList<AuthRealm> realms) {
        this.success = success;
        this.realmsHash = realmsHash;
        this.realms = realms;
    }

    public ArrayList<AuthRealm> getRealms() {
        return realms;
    }

    public String getRealmsHash() {
        return realmsHash;
    }

    public boolean isSuccess() {
        return success;
    }

}
