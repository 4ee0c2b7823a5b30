package com.gallarix.core.shared.model;

/**
 * An AES key and IV, both as hex, as the native library hands them out (JSON).
 */
public class EncryptionData {

    private String key;
    private String iv;

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }
}
