/*
 * Holds an iv and key pair, and toString renders them as JSON-shaped text with the key first and
 * both values unquoted.
 */
package com.gallarix.core.common.utils.encryption

data class DexKey(val iv:String, val key:String)
{
    override fun toString(): String {
        return "{\"key\":$key,\"iv\":$iv}"
    }
}
