/*
 * Six mutable flags, one per root-detection check, that all start false.
 */
package com.gallarix.core.model

data class RootDetectionCause(
    var suFileFound: Boolean = false,
    var dmVerityChange: Boolean = false,
    var partitionRWPermission: Boolean = false,
    var unixSocketOpened: Boolean = false,
    var systemProperty: Boolean = false,
    var mountChange: Boolean = false
) {
    /**
     * Sets every flag back to false so the same instance can be reused.
     */
    fun reset() {
        suFileFound = false
        dmVerityChange = false
        partitionRWPermission = false
        unixSocketOpened = false
        systemProperty = false
        mountChange = false
    }
}
