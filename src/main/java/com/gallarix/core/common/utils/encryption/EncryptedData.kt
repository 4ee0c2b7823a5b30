/*
 * Groups a DexKey with three key strings, and toString prints every field, using the DexKey's own
 * toString for that field.
 */
package com.gallarix.core.common.utils.encryption

data class EncryptedData(val dexKeySDK: DexKey, val encryptionKeySDK: String, val encryptionKey: String, val goodAesKey: String)
{
    override fun toString(): String {
        return "EncryptedData(dexKeySDK=$dexKeySDK, encryptionKeySDK=$encryptionKeySDK, encryptionKey=$encryptionKey, goodAesKey=$goodAesKey)"
    }
}
