/*
 * Token kinds that AuthSchemeInfo reports through getSecureIdType.
 */
package com.velrino.vpnsdk.model;

public enum SecurIdType {
    PINPAD,
    KEYFOB,
    SOFTWARE_TOKEN,
    NO_CARD,
    ANY_CARD
}
