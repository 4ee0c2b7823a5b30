/*
 * Describes which Android detection checks are switched on, as nested Gson-mapped data classes in
 * which every flag defaults to true. A JSON object is read into Detections, whose
 * detections_android key holds four groups, each with an enabled flag and its own per-check flags.
 * Because every constructor parameter has a default, a key absent from the JSON leaves that check
 * on.
 */
package com.gallarix.core.model

import com.google.gson.annotations.SerializedName

data class Detections(

    @SerializedName("detections_android") val detectionsAndroid: DetectionsAndroid = DetectionsAndroid()

) {
    /**
     * Each group defaults to a fresh instance, so a missing group object still gives all of its
     * checks as true.
     */
    data class DetectionsAndroid(
        val root: Root = Root(),
        val network: Network = Network(),
        val properties: Properties = Properties(),
        val apps: Apps = Apps()
    ) {
        /**
         * Fields without SerializedName, like these, match JSON keys by their Kotlin names exactly
         * as written.
         */
        data class Network(
            val enabled: Boolean = true,
            val tls_downgrade: Boolean = true,
            val ssl_stripping: Boolean = true,
            val certificate_pinning: Boolean = true,
            val invalid_certificate: Boolean = true
        )

        /**
         * Here SerializedName maps snake_case JSON keys such as su_file_found onto camelCase
         * properties.
         */
        data class Root(
            val enabled: Boolean = true,
            @SerializedName("su_file_found") val suFileFound: Boolean = true,
            @SerializedName("dm_verity_change") val dmVerityChange: Boolean = true,
            @SerializedName("partition_rw_permission") val partitionRWPermission: Boolean = true,
            @SerializedName("unix_socket_opened") val unixSocketOpened: Boolean = true,
            @SerializedName("system_property") val systemProperty: Boolean = true,
            @SerializedName("mount_change") val mountChange: Boolean = true
        )

        data class Properties(
            val enabled: Boolean = true,
            val server_detected_attributes: Boolean = true,
            val se_linux_non_enforcing: Boolean = true,
            val no_screen_lock_protection: Boolean = true,
            val adb_enabled: Boolean = true,
            val install_non_market_apps: Boolean = true,
            val security_patch_not_updated: Boolean = true,
            val data_not_encrypted: Boolean = true,
            val app_version_not_updated: Boolean = true,
            val outdated_os_version: Boolean = true,
            val notifications_disabled: Boolean = true
        )

        data class Apps(
            val enabled: Boolean = true,
            val ODD: Boolean = true,
            val fast_analysis: Boolean = true,
            val app_list_upload: Boolean = true,
            val apk_upload: Boolean = true
        )
    }

}
