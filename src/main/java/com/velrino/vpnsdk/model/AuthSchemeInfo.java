/*
 * Describes one authentication factor of a realm: its AuthenticationMethod, a SecurIdType, and
 * three custom display strings for a header, a username and a password. Every field is final and
 * readable only through getters. As with AuthRealm, whose factor array holds these objects, the
 * package-private constructor means only code in this package creates instances.
 */
package com.velrino.vpnsdk.model;

public class AuthSchemeInfo {

    private final AuthenticationMethod type;
    private final SecurIdType secureIdType;
    private final String customDisplayHeader;
    private final String customDisplayUsername;
    private final String customDisplayPassword;

    AuthSchemeInfo(AuthenticationMethod type, SecurIdType secureIdType, String customDisplayHeader,
                   String customDisplayUsername, String customDisplayPassword) {
        this.type = type;
        this.secureIdType = secureIdType;
        this.customDisplayHeader = customDisplayHeader;
        this.customDisplayUsername = customDisplayUsername;
        this.customDisplayPassword = customDisplayPassword;
    }

    public AuthenticationMethod getType() {
        return type;
    }

    public SecurIdType getSecureIdType() {
        return secureIdType;
    }

    public String getCustomDisplayHeader() {
        return customDisplayHeader;
    }

    public String getCustomDisplayPassword() {
        return customDisplayPassword;
    }

    public String getCustomDisplayUsername() {
        return customDisplayUsername;
    }
}
