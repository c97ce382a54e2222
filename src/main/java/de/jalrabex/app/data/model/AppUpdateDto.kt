/*
 * Holds one app update entry that Gson reads from JSON, mapping snake_case keys to camelCase
 * properties through @SerializedName.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only signingCertSha256 and channel are nullable and default to null, so an entry may leave them
 * out.
 */
data class AppUpdateDto(
    @SerializedName("package_name") val packageName: String,
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String,
    @SerializedName("download_url") val downloadUrl: String,
    val sha256: String,
    @SerializedName("signing_cert_sha256") val signingCertSha256: String? = null,
    val channel: String? = null,
)
