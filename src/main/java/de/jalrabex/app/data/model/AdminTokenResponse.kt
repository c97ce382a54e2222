/*
 * Maps a snake_case JSON token reply onto Kotlin fields: access and refresh tokens, token type,
 * expiry, role, an optional tenant id and name, and the admin's id, email and display name.
 */
package de.jalrabex.app.data.model

import com.google.gson.annotations.SerializedName

data class AdminTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("token_type") val tokenType: String = "Bearer",
    @SerializedName("expires_in") val expiresIn: Long = 0,
    val role: String = "",
    @SerializedName("tenant_id") val tenantId: Long? = null,
    @SerializedName("tenant_name") val tenantName: String? = null,
    @SerializedName("admin_id") val adminId: Long = 0,
    val email: String = "",
    @SerializedName("display_name") val displayName: String? = "",
)
